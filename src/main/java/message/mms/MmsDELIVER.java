/*
 * Parses a multimedia delivery body into gateway routing data, sender, recipient and subject
 * fields, and a packed file payload, then unpacks that payload into files on disk. toDELIVER must
 * run first, because it fills inData and buff, and getMessageID and getFile read those. The header
 * and arrival time are not filled by parsing and only change through their setters.
 */
package message.mms;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import message.MsgHead;

import org.apache.log4j.Logger;

public class MmsDELIVER {

	private static Logger logger = Logger.getLogger(MmsDELIVER.class);
	public MsgHead head;
	
	public MmsInterProtocol inData;
	public String version = "";
	public String senderAddress = "";// 发送号码
	public String to;// 接收号码
	public int isReport = 0;
	public String subject = "";// 主题
	public String ReplyCharging;
	public String ReplyChargingID = "";
	public String MMSRelayServerID = "";
	public String ariveTime;// 到达时间
	public int contentType = 0;
	public byte[] buff;
	
	// 定制补充字段
	public String linkedID;
	// 表示消息到达时间的时间戳
	public String TimeStamp;
	
	public MmsDELIVER() {
	}
	
	
	//  将byteBuffer 放入到这里--------------
	public MmsDELIVER toDELIVER(ByteBuffer bb,int len) {
		// Fields are read in a fixed order from bb's current position. Each text field is decoded
		// with the platform default charset, and every NUL character is removed, wherever it
		// occurs.
		MmsInterProtocol inData = new MmsInterProtocol();
		
		byte[] szGWID = new byte[8];
		bb.get(szGWID);
		inData.GWID = new String(szGWID).replaceAll("\0", "");

		byte[] szServiceID = new byte[8];
		bb.get(szServiceID);
		inData.ServiceId = new String(szServiceID).replaceAll("\0", "");

		byte[] szPriority = new byte[8];
		bb.get(szPriority);
		inData.Priority = new String(szPriority).replaceAll("\0", "");

		byte[] szMessageID = new byte[25];
		bb.get(szMessageID);
		inData.MessageID = new String(szMessageID).replaceAll("\0", "");
		// The first 8 of the 25 id bytes are read as two big-endian ints and printed as 16 hex
		// digits. For example, bytes 00 00 00 01 00 00 00 FF give "00000001000000ff".
		ByteBuffer messageID =ByteBuffer.allocate(25);
		messageID.put(szMessageID);
		messageID.flip();
		int msgid1 = messageID.getInt();
		int msgid2 = messageID.getInt();
		String msgid = String.format("%08x%08x", msgid1, msgid2);

		byte[] szTransactionID = new byte[30];
		bb.get(szTransactionID);
		inData.TransactionID = new String(szTransactionID).replaceAll("\0", "");
		// 以下为收件信息
		setInData(inData);
		byte[] szversion = new byte[10];
		bb.get(szversion);
		version = new String(szversion).replaceAll("\0", "");

		byte[] szsenderAddress = new byte[32];
		bb.get(szsenderAddress);
		senderAddress = new String(szsenderAddress).replaceAll("\0", "");

		byte[] szto = new byte[32];
		bb.get(szto);
		to = new String(szto).replaceAll("\0", "");

		isReport = bb.getInt();
		// For a status report, the text message id is replaced by the hex form built above.
		if(isReport==1){
			// 状态报告使用消息ID前8字节的十六进制形式
			inData.MessageID=msgid;
		}
		
		byte[] szsubject = new byte[120];
		bb.get(szsubject);
		subject = new String(szsubject).replaceAll("\0", "");
		
		byte[] szReplyCharging = new byte[6];
		bb.get(szReplyCharging);
		ReplyCharging = new String(szReplyCharging).replaceAll("\0", "");
		
		byte[] szReplyChargingID = new byte[32];
		bb.get(szReplyChargingID);
		ReplyChargingID = new String(szReplyChargingID).replaceAll("\0", "");
		
		
		byte[] szMMSRelayServerID = new byte[10];
		bb.get(szMMSRelayServerID);
		MMSRelayServerID = new String(szMMSRelayServerID).replaceAll("\0", "");
		
		// Together with this 4-byte int, the fields read so far add up to 325 bytes; linkedID and
		// TimeStamp bring the total to 379.
		contentType = bb.getInt();
		
		
		byte[] szlinkedID = new byte[20];
		bb.get(szlinkedID);
		linkedID = new String(szlinkedID).replaceAll("\0", "");
		
		byte[] szTimeStamp = new byte[30];
		bb.get(szTimeStamp);
		TimeStamp = new String(szTimeStamp).replaceAll("\0", "");		
		
		// len is treated as the whole message length. 391 is the 379 fixed bytes plus 12, the
		// header size the request builders write, so len 1391 leaves a 1000-byte payload. A len
		// below 391 throws NegativeArraySizeException, and too few remaining bytes throws
		// BufferUnderflowException.
		int fileLen = len - 391;
		byte[] fileB = new byte[fileLen];
		bb.get(fileB);
		buff = fileB;
		
		return this;
	}

	public String getMessageID(){
		// Throws NullPointerException until toDELIVER or setInData has run.
		return inData.MessageID;
	}
	
	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public MsgHead getHead() {
		return head;
	}

	public void setHead(MsgHead head) {
		this.head = head;
	}

	public MmsInterProtocol getInData() {
		return inData;
	}

	public void setInData(MmsInterProtocol inData) {
		this.inData = inData;
	}

	public int getIsReport() {
		return isReport;
	}

	public void setIsReport(int isReport) {
		this.isReport = isReport;
	}

	public String getLinkedID() {
		return linkedID;
	}

	public void setLinkedID(String linkedID) {
		this.linkedID = linkedID;
	}

	public String getMMSRelayServerID() {
		return MMSRelayServerID;
	}

	public void setMMSRelayServerID(String relayServerID) {
		MMSRelayServerID = relayServerID;
	}

	public String getReplyCharging() {
		return ReplyCharging;
	}

	public void setReplyCharging(String replyCharging) {
		ReplyCharging = replyCharging;
	}

	public String getReplyChargingID() {
		return ReplyChargingID;
	}

	public void setReplyChargingID(String replyChargingID) {
		ReplyChargingID = replyChargingID;
	}

	public String getSenderAddress() {
		return senderAddress;
	}

	public void setSenderAddress(String senderAddress) {
		this.senderAddress = senderAddress;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getAriveTime() {
		return ariveTime;
	}

	public void setAriveTime(String ariveTime) {
		this.ariveTime = ariveTime;
	}

	/**
	 * The payload starts with a 4-byte file count. Each file then has a 4-byte index (skipped), a
	 * 4-byte length and a 256-byte name, and all file contents follow back to back in header
	 * order. Any exception makes the method return false, and files already written stay on disk.
	 */
	public boolean getFile(String filePath) {
		logger.debug("bengin make file .");
		boolean dealFlag = true;
		try {
			File f = new File(filePath);
			// Creates the directory and any missing parents; the result is not checked, so a
			// failure only surfaces when the output file is opened.
			f.mkdirs();
			byte[] b = this.getBuff();
			logger.debug("recv filepakage num:" + b.length);
			ByteBuffer bb = ByteBuffer.allocate(b.length);
			bb.put(b);
			bb.flip();

			int fileNum = bb.getInt();
			logger.debug("recv total file num:" + fileNum);

			int[] fileLen = new int[fileNum];
			String[] fileName = new String[fileNum];
			int tempPos = 0;
			for (int i = 0; i < fileNum; i++) {
				// 跳过文件序号
				bb.getInt();

				fileLen[i] = bb.getInt();

				byte[] bName = new byte[256];

				bb.get(bName);

				String fileNameT = new String(bName).replaceAll("\0", "").trim();

				tempPos = fileNameT.lastIndexOf("/");
				logger.debug("tempPos:" + tempPos);
				
				// Keeps only the text after the last '/', so "dir/pic.jpg" becomes "pic.jpg".
				fileNameT = tempPos == -1 ? fileNameT : fileNameT
						.substring(tempPos + 1);

				tempPos = fileNameT.indexOf(".");

				// A name with one dot or none is kept whole. With more dots, everything up to the
				// first dot is dropped, so "a.b.jpg" becomes "b.jpg".
				fileName[i] = (tempPos == fileNameT.lastIndexOf(".")) ? fileNameT
						: fileNameT.substring(tempPos + 1);
				logger.debug("recv fileName was:"+fileName[i]);
				
			}
			for (int i = 0; i < fileNum; i++) {

				// A declared length larger than the remaining bytes throws here and ends the
				// method with false.
				byte[] bFile = new byte[fileLen[i]];

				bb.get(bFile);

				FileOutputStream fout = new java.io.FileOutputStream(new File(
						filePath + "/" + fileName[i]));
				try {
					fout.write(bFile);
					fout.flush();
				} finally {
					fout.close();
				}
				logger.debug("make file:" + filePath + "/" + fileName[i]);
			}
		} catch (Exception e) {
			logger.error(this,e);
			dealFlag = false;
		}
		return dealFlag;
	}

	public byte[] getBuff() {
		return buff;
	}

	public void setBuff(byte[] buff) {
		this.buff = buff;
	}
}
