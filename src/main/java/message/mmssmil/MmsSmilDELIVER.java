package message.mmssmil;

import message.mms.MmsDELIVER;

/**
 * 彩信(SMIL)的报文，与彩信相同
 */
public class MmsSmilDELIVER extends MmsDELIVER {
}
