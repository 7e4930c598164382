package message.sms;

/*
 * 内部协议
 */
public class InterProtocol {
 	/**
 	 * Only UMsgID has no default, so it stays null until set.
 	 */
 	public String GWID="1";   //网关标识
 	public String ServiceId="0";  //业务标识
 	public int Priority = 0;   //消息优先级
 	public int MsgId = 0;  //消息ID
 	public String UMsgID;
}
