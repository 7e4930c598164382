package message.wappush;

import message.sms.DELIVER;

/**
 * WapPush连接上收到的DELIVER，与短信DELIVER格式相同
 */
public class WapPushDELIVER extends DELIVER {
}
