package message.mmssmil;

import message.mms.MmsSUBMIT;

/**
 * 彩信(SMIL)的报文，与彩信相同
 */
public class MmsSmilSUBMIT extends MmsSUBMIT {
}
