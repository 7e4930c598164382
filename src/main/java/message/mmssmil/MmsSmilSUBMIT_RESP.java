package message.mmssmil;

import message.mms.MmsSUBMIT_RESP;

/**
 * 彩信(SMIL)的报文，与彩信相同
 */
public class MmsSmilSUBMIT_RESP extends MmsSUBMIT_RESP {
}
