package message.wappush;

/*
 * WapPush内部协议头
 */
public class WapPushInterProtocol {
	public String GWID = "1"; // 网关标识
	public String ServiceId = ""; // 业务标识
	public int Priority = 0; // 消息优先级
	public int MsgID = 0; // 消息ID，重发次数
}
