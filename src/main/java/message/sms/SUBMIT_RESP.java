package message.sms;

import message.MsgHead;

/**
 * Holds a submit response. It has no encoding or parsing of its own. Every String field stays null
 * and submitResult stays 0 until its setter runs.
 */
public class SUBMIT_RESP  {
	/**
	 * Nothing here creates head, unlike the SUBMIT constructor, so getHead returns null until
	 * setHead is called.
	 */
	protected MsgHead head;
	protected byte submitResult;
	protected String submitReserve;
	protected String SrcID;
	protected String DestID;
	protected String msgContent;
	protected String sendId;
	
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
        
        

    /**
     * @return MsgHead return the head
     */
    public MsgHead getHead() {
        return head;
    }

    /**
     * @param head head to set
     */
    public void setHead(MsgHead head) {
        this.head = head;
    }

    /**
     * @return String return the SrcID
     */
    public String getSrcID() {
        return SrcID;
    }

    /**
     * @param srcID SrcID to set
     */
    public void setSrcID(String srcID) {
        this.SrcID = srcID;
    }

    /**
     * @return String return the DestID
     */
    public String getDestID() {
        return DestID;
    }

    /**
     * @param destID DestID to set
     */
    public void setDestID(String destID) {
        this.DestID = destID;
    }

    /**
     * @return String return the msgContent
     */
    public String getMsgContent() {
        return msgContent;
    }

    /**
     * @param msgContent msgContent to set
     */
    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    /**
     * @return String return the sendId
     */
    public String getSendId() {
        return sendId;
    }

    /**
     * @param sendId sendId to set
     */
    public void setSendId(String sendId) {
        this.sendId = sendId;
    }
        
        
}
