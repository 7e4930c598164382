/*
 * Holds one WAP Push submission (the gateway header, internal routing fields, sender and receiver
 * numbers, URL and text) and encodes it into a fixed-size frame with toByteBuffer. Callers set
 * head.commandid and fill the public fields or setters before encoding. Only the APP_SENDWAPPUSH
 * command produces a buffer. sendTime and sendId travel with the object but are never written into
 * the frame.
 */
package message.wappush;

import common.ComFun;

import java.nio.ByteBuffer;
import java.util.Calendar;

import message.MsgHead;
import message.VBOSS;

import org.apache.log4j.Logger;

/**
 * 报文WapPushSUBMIT (APP_SENDWAPPUSH)
 */
public class WapPushSUBMIT {
	private static Logger logger = Logger.getLogger(WapPushSUBMIT.class);
	public MsgHead head;
	public WapPushInterProtocol inData;
	public String src_id = ""; // 发送号码
	public String dest_terminal_Id = ""; // 接收号码
	public byte Msg_Fmt;
	/**
	 * Written as a single byte, so only its low 8 bits reach the frame; it is not derived from
	 * URL_Content.
	 */
	public int URLLen;
	public String URL_Content = "";
	/**
	 * Written as a single byte like URLLen and set by the caller, not computed from Msg_Content.
	 */
	public int Msg_Length;
	public String Msg_Content = "";
	private Calendar sendTime;
	private String sendId;

	public WapPushSUBMIT() {
		head = new MsgHead();
		inData = new WapPushInterProtocol();
	}

	/**
	 * Returns a buffer flipped for reading, or null when head.commandid is anything but
	 * APP_SENDWAPPUSH.
	 */
	public ByteBuffer toByteBuffer() {
		ByteBuffer bb = null;
		switch (head.commandid) {
		case VBOSS.APP_SENDWAPPUSH:
			// 12-byte header (length, command id, seqno), then GWID 8, ServiceId 8, Priority 4,
			// MsgID 4, src 21, dest 32, format 1, URL length 1, URL 140, text length 1, text 140:
			// 372 bytes in all.
			int MessageLength = 12 + 8 + 8 + 4 + 4 + 21 + 32 + 1 + 1 + 140 + 1 + 140;
			bb = ByteBuffer.allocate(MessageLength);
			bb.putInt(MessageLength);
			// Keeps head.len equal to the length written in the first four bytes.
			head.len = MessageLength;
			bb.putInt(VBOSS.APP_SENDWAPPUSH);
			bb.putInt(head.getSeqno());
			// Each string goes into a zero-filled array of its field width, so every field keeps
			// its fixed offset.
			bb.put(ComFun.StringtoBytes(new byte[8], inData.GWID));
			bb.put(ComFun.StringtoBytes(new byte[8], inData.ServiceId));
			bb.putInt(inData.Priority);
			bb.putInt(inData.MsgID);
			bb.put(ComFun.StringtoBytes(new byte[21], src_id));
			bb.put(ComFun.StringtoBytes(new byte[32], dest_terminal_Id));
			bb.put(Msg_Fmt);
			bb.put((byte) URLLen);
			bb.put(ComFun.StringtoBytes(new byte[140], URL_Content));
			bb.put((byte) Msg_Length);
			try {
				// The text is encoded as GB bytes into 140 bytes; an exception is only logged.
				bb.put(ComFun.String2GBBytes(new byte[140], Msg_Content));
			} catch (Exception e) {
				logger.error(this, e);
			}
			// Sets the limit to what was written and the position to 0, ready for a channel write.
			bb.flip();
			break;
		default:
			break;
		}
		return bb;
	}

	public String getServicId() {
		return inData.ServiceId;
	}

	public String getSrc_id() {
		return src_id;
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

	public void setURLLen(int uRLLen) {
		URLLen = uRLLen;
	}

	public void setMsg_Length(int msg_Length) {
		Msg_Length = msg_Length;
	}

	public void setMsg_Fmt(byte msg_Fmt) {
		Msg_Fmt = msg_Fmt;
	}

	public Calendar getSendTime() {
		return sendTime;
	}

	public void setSendTime(Calendar sendTime) {
		this.sendTime = sendTime;
	}

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}
}
