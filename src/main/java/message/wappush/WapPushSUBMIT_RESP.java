/*
 * Holds one WAP Push submit response: a result code, the identifier the gateway assigned, and the
 * caller's original number, URL and text copied alongside it. The caller can then match a response
 * to its message without looking it up. It holds values only and does no checking or conversion.
 */
package message.wappush;

import message.MsgHead;

/**
 * WapPush提交应答，附带原消息的号码、URL和内容
 */
public class WapPushSUBMIT_RESP {
	protected MsgHead head;
	protected byte result; // 0正确，非0错
	/**
	 * Stored as a string as received, separate from sendId.
	 */
	protected String requestIdentifier; // 网关的消息ID
	protected String src_id;
	protected String dest_terminal_Id;
	protected String URL_Content;
	protected String Msg_Content;
	/**
	 * Example prints this value together with the URL when a response arrives.
	 */
	protected String sendId;

	public void setHead(MsgHead head) {
		this.head = head;
	}

	public byte getResult() {
		return result;
	}

	public void setResult(byte result) {
		this.result = result;
	}

	public String getRequestIdentifier() {
		return requestIdentifier;
	}

	public void setRequestIdentifier(String requestIdentifier) {
		this.requestIdentifier = requestIdentifier;
	}

	public void setSrc_id(String src_id) {
		this.src_id = src_id;
	}

	public String getDest_terminal_Id() {
		return dest_terminal_Id;
	}

	public void setDest_terminal_Id(String dest_terminal_Id) {
		this.dest_terminal_Id = dest_terminal_Id;
	}

	public String getURL_Content() {
		return URL_Content;
	}

	public void setURL_Content(String uRL_Content) {
		URL_Content = uRL_Content;
	}

	public String getMsg_Content() {
		return Msg_Content;
	}

	public void setMsg_Content(String msg_Content) {
		Msg_Content = msg_Content;
	}

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}
}
