/*
 * Holds the length, command id and sequence number that the message classes extend or carry.
 */
package message;

public class MsgHead {
	public int len;//消息长度
	
	public int commandid;
	public int seqno;
	
	
	
	public int getSeqno() {
		return seqno;
	}
	public void setSeqno(int seqno) {
		this.seqno = seqno;
	}
}
