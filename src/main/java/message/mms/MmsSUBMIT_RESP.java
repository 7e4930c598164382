/*
 * Holds the fields of a reply to an MMS submit (message header, one-byte result, reserve string,
 * sender and receiver addresses, subject and a send id) through plain getters and setters, with no
 * parsing or encoding of its own.
 */
package message.mms;

import message.MsgHead;

public class MmsSUBMIT_RESP {
protected MsgHead head;
	
	/**
	 * A byte, so only results from -128 to 127 can be stored.
	 */
	protected byte submitResult; //submit结果,0正确，非0错
	
	protected String submitReserve; //submit保留字段
	
	protected String Fromaddr; //发送方地址

	protected String to; //接收方地址

	protected String Subject; //标题
	
	private String sendId; //用于日志分类

	public MsgHead getHead() {
		return head;
	}

	public void setHead(MsgHead head) {
		this.head = head;
	}

	public byte getSubmitResult() {
		return submitResult;
	}

	public void setSubmitResult(byte submitResult) {
		this.submitResult = submitResult;
	}

	public String getSubmitReserve() {
		return submitReserve;
	}

	public void setSubmitReserve(String submitReserve) {
		this.submitReserve = submitReserve;
	}

	public String getFromaddr() {
		return Fromaddr;
	}

	public void setFromaddr(String fromaddr) {
		Fromaddr = fromaddr;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	
}
