/*
 * Builds an MMS submit message. Callers fill the public fields, add frames of picture, text and
 * audio files with addFile, then call toByteBuffer. For a submit command, toByteBuffer calls
 * makeSmil, which renames the added files, writes a SMIL layout that refers to the new names, and
 * packs the SMIL and the media into bbAppendix, setting appendixLen and appendixCount.
 * toByteBuffer then writes the fixed-width fields and that block into one flipped buffer whose
 * first int is the total length. Other command ids produce short fixed replies or an active test.
 */
package message.mms;

import common.ComFun;
import common.Config;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import message.ACTIVETEST;
import message.MsgHead;
import message.VBOSS;

import org.apache.log4j.Logger;

/**
 * 报文MmsSUBMIT
 *
 */
public class MmsSUBMIT {
	
	private static Logger logger = Logger.getLogger(MmsSUBMIT.class);
	
	private static Config config = Config.getInstance();
	
	/**
	 * Read once when the class loads but parsed as an int on every addFile call, so a non-numeric
	 * setting makes each addFile throw NumberFormatException.
	 */
	private static String MAX_APPENDIX = config.getMAX_APPENDIX();
	
	/**
	 * head.commandid selects the branch in toByteBuffer, and head's sequence number is copied into
	 * every reply it builds.
	 */
	public MsgHead head;
	public MmsInterProtocol inData;
	public String version = "";
	public String VASPID = ""; //增值业务服务商标识
	public String senderAddress = ""; //发送方地址
	public String to = ""; //接收方地址,被叫（dstmsisdn)
	public String serviceCode = "001"; //业务代码
	public boolean deliveryReport; //状态报告标志
	public String subject = ""; //标题
	public int chargedParty; //计费用户类型
	public String chargedPartyID = ""; //付费号码 计费用户为其他类型是，本字段为真实的号码
	public int contentType; //内容格式
	public String linkedID = ""; //点播业务使用的LinkID
	public String deviceID = ""; //SendID（标识通道，SCMM）
	public String appName = ""; //App名字
	/**
	 * Frame table shared by addFile and makeSmil: for each frame index, slot 0 holds the picture,
	 * slot 1 the text and slot 2 the audio, in len2, appBuff2 and name2; frame holds the SMIL
	 * duration and count the number of frames added.
	 */
	private MmsAppendix app;
	public int resendTimes = 0;	//重发次数
	/**
	 * Set by makeSmil to the byte total of all appendix records including the SMIL record; it is
	 * zero when the build failed or the message would be too large.
	 */
	public int appendixLen = 0;  //附件体总长度
	public ByteBuffer bbAppendix = null; //附件体缓冲区
	/**
	 * Counts the media files plus one for the SMIL file; zero means toByteBuffer writes no
	 * appendix bytes.
	 */
	public int appendixCount = 0;  //附件数目
	public int msgLength = 0;  //整个报文的长度
	public String serviceID = ""; //业务类型
	private Calendar sendTime;	//发送时间
	
	private String sendId; //用于日志分类
	
	public MmsSUBMIT(){
		head = new MsgHead();
		inData = new MmsInterProtocol();
		app = new MmsAppendix();
	}
	
	
	/**
	 * 添加一帧附件（图片、文本、音频），空字符串表示不添加该类文件
	 * @param picFile
	 * @param txtFile
	 * @param midFile
	 * @param frame
	 * @throws Exception
	 */
	public void addFile(String picFile, String txtFile,  String midFile, String frame) throws Exception {
		// The limit is checked before any file is read; with MAX_APPENDIX set to 5, the sixth call
		// throws and count stays at 5.
		if (app.count >= Integer.parseInt(MAX_APPENDIX)) {
			logger.error(MAX_APPENDIX);
			throw new Exception("file num was over!");
		}
		if (!("".equals(picFile))) {
			// The type is the text after the last dot, compared ignoring case; a name with no dot
			// uses the whole name, so "photo" fails the check.
			String picFileT = picFile.substring(picFile.lastIndexOf(".") + 1);
			if (("jpg".equalsIgnoreCase(picFileT)) || ("gif".equalsIgnoreCase(picFileT))) {
				FileInputStream fin1 = new FileInputStream(picFile);
				// available() is taken as the file length and is filled by a single read; the
				// limit is exclusive, so MAX_SIZE of 100 accepts at most 102399 bytes.
				if(fin1.available() < Integer.parseInt(config.getMAX_SIZE()) * 1024){
					app.len2[app.count][0] = fin1.available();
					app.appBuff2[app.count][0] = new byte[app.len2[app.count][0]];		//取出当前指定文件的所有内容
					fin1.read(app.appBuff2[app.count][0]);
				} else {
					fin1.close();
					throw new Exception("picFile was over MAX_SIZE!");
				}
				fin1.close();
				// The original path is kept only until makeSmil, which takes its extension and
				// replaces it with a generated name.
				app.name2[app.count][0] = picFile;	//记录当前指定文件的文件名
				logger.debug("add picFile success." + "the FileName was:" + app.name2[app.count][0]);
			} else {
				throw new Exception("picFile file type error!");
			}
		}
		// Same rules as the picture slot, but only the txt extension is accepted.
		if (!("".equals(txtFile))) {
			String txtFileT = txtFile.substring(txtFile.lastIndexOf(".") + 1);
			if ("txt".equalsIgnoreCase(txtFileT)) {
				FileInputStream fin1 = new FileInputStream(txtFile);
				if(fin1.available() < Integer.parseInt(config.getMAX_SIZE()) * 1024){
					app.len2[app.count][1] = fin1.available();
					app.appBuff2[app.count][1] = new byte[app.len2[app.count][1]];		//取出当前指定文件的所有内容
					fin1.read(app.appBuff2[app.count][1]);
				} else {
					fin1.close();
					throw new Exception("txtFile was over MAX_SIZE!");
				}
				fin1.close();
				app.name2[app.count][1] = txtFile;	//记录当前指定文件的文件名
				logger.debug("add txtFile success." + "the FileName was:" + app.name2[app.count][1]);
			} else {
				throw new Exception("txtFile file type error!");
			}
		}
		// Same rules again, for mid, mp3 or amr files in slot 2.
		if (!("".equals(midFile))) {
			String midFileT = midFile.substring(midFile.lastIndexOf(".") + 1);
			if (("mid".equalsIgnoreCase(midFileT)) || ("mp3".equalsIgnoreCase(midFileT)) || ("amr".equalsIgnoreCase(midFileT))) {
				FileInputStream fin1 = new FileInputStream(midFile);
				if(fin1.available() < Integer.parseInt(config.getMAX_SIZE()) * 1024){
					app.len2[app.count][2] = fin1.available();
					app.appBuff2[app.count][2] = new byte[app.len2[app.count][2]];		//取出当前指定文件的所有内容
					fin1.read(app.appBuff2[app.count][2]);
				} else {
					fin1.close();
					throw new Exception("midFile was over MAX_SIZE!");
				}
				fin1.close();
				app.name2[app.count][2] = midFile;	//记录当前指定文件的文件名
				logger.debug("add txtFile success." + "the FileName was:" + app.name2[app.count][2]);
			} else {
				throw new Exception("midFile file type error!");
			}
		}
		// The frame is stored and count advanced only after all three slots succeed, so a throw
		// above leaves count unchanged.
		app.frame[app.count] = frame;
		app.count++;
		
	}
	
	/**
	 * 生成SMIL内容
	 */
	public void makeSmil() {
		// The SMIL file's own name always uses index 1, whatever the number of frames.
		String currentName = makeFileName(1, ".smil");
		try {
			// The fixed layout is a 352x144 root with the image region on the left half and a
			// scrolling text region on the right half.
			StringBuffer stbSmil = new StringBuffer("<smil>\r\n<head>\r\n");
			stbSmil.append("\t<meta name=\"title\" content=\"mms\" />\r\n");
			stbSmil.append("\t<meta name=\"author\" content=\"mmsuser\" />\r\n");
			stbSmil.append("\t<layout>\r\n");
			stbSmil.append("\t\t<root-layout width=\"352\" height=\"144\" />\r\n");
			stbSmil.append("\t\t<region id=\"Image\" width=\"176\" height=\"144\" left=\"0\" top=\"0\" />\r\n");
			stbSmil.append("\t\t<region id=\"Text\" width=\"176\" height=\"144\" left=\"176\" top=\"0\" fit=\"scroll\"/>\r\n");
			stbSmil.append("\t</layout>\r\n");
			stbSmil.append("</head>\r\n<body>\r\n\t");
				
			int length = 0; //附件总长度		
			int fileNum = 0; //计算总的文件数
			int i = 0;
			// A slot counts only when its length is non-zero. Each record is a 4-byte type, a
			// 4-byte length, a 256-byte name and the data, hence 264 bytes of overhead; a
			// 1000-byte jpg and a 50-byte txt give 1264 + 314 = 1578 and fileNum 2.
			for (i = 0; i < app.count; i++) { // 计算附件总长度
				if (app.len2[i][0] != 0) {
					length = length + 264 + app.len2[i][0];
					fileNum++;
				}
				if (app.len2[i][1] != 0) {
					length = length + 264 + app.len2[i][1];
					fileNum++;
				}
				if (app.len2[i][2] != 0) {
					length = length + 264 + app.len2[i][2];
					fileNum++;
				}
			}
			logger.debug("totalFileLen=n*(headLen+buff)=" + length);
			// Sized exactly from the pass above, so the writes below fill it to capacity.
			ByteBuffer bbSrc = ByteBuffer.allocate(length);
			
			for (i = 0; i < app.count; i++) { // 构造附件体
				if (app.len2[i][0] != 0) {
					bbSrc.putInt(1); //二进制内容
					bbSrc.putInt(app.len2[i][0]);
					// The extension, dot included, is taken from the original name before it is
					// overwritten, so the SMIL loop below refers to the generated names.
					String tail = app.name2[i][0].substring(app.name2[i][0].lastIndexOf("."));
					String tempName = makeFileName(i, tail);
					app.name2[i][0] = tempName;
					bbSrc.put(ComFun.StringtoBytes(new byte[256], tempName));        //文件名
					bbSrc.put(app.appBuff2[i][0]);
				}
				if (app.len2[i][1] != 0) {
					bbSrc.putInt(1); //二进制内容
					bbSrc.putInt(app.len2[i][1]);
					String tail = app.name2[i][1].substring(app.name2[i][1].lastIndexOf("."));   //取文件的后排扩展名
					String tempName = makeFileName(i, tail);
					app.name2[i][1] = tempName;
					bbSrc.put(ComFun.StringtoBytes(new byte[256], tempName));        //文件名
					bbSrc.put(app.appBuff2[i][1]);
				}
				if (app.len2[i][2] != 0) { 
					bbSrc.putInt(1); //二进制内容
					bbSrc.putInt(app.len2[i][2]);
					String tail = app.name2[i][2].substring(app.name2[i][2].lastIndexOf(".")); //取文件的后排扩展名
					String tempName = makeFileName(i, tail);
					app.name2[i][2] = tempName;
					bbSrc.put(ComFun.StringtoBytes(new byte[256], tempName)); //文件名
					bbSrc.put(app.appBuff2[i][2]);			
			   }
			}
			// Flipping sets the limit to the bytes written so the later put copies all of them
			// into bbAppendix.
			bbSrc.flip(); //根据i循环，该buffer内容都已构造好
			logger.debug("\u9644\u4ef6\u957f\u5ea6" + bbSrc.capacity());
			
			// One par per frame, with the caller's frame string inserted as the duration verbatim;
			// slots with no name are left out of the par.
			for (i = 0; i < app.count; i++) {
				String picName = (app.name2[i][0] == null) ? "" : app.name2[i][0];
				String txtName = (app.name2[i][1] == null) ? "" : app.name2[i][1];
				String midName = (app.name2[i][2] == null) ? "" : app.name2[i][2];
				String frame = app.frame[i];
				stbSmil.append("<par dur=\"" + frame + "\">\n\t");
				if (!"".equals(picName.trim())) {
					stbSmil.append("<img src=\"" + picName + "\" region=\"Image\"  />\n\t");
				}
				if (!"".equals(txtName.trim())) {
					stbSmil.append("<text src=\"" + txtName + "\" region=\"Text\" />\n\t");
				}
				if (!"".equals(midName.trim())) {
					stbSmil.append("<audio src=\"" + midName + "\" repeat=\"indefinite\" /> \n\t");
				}
				stbSmil.append("</par>\n");
			}
			stbSmil.append("</body></smil>");
					
			// len counts GBK bytes, not characters, so it matches the data written into the
			// record.
			byte[] smilBytes= stbSmil.toString().getBytes("GBK");
			int len = smilBytes.length;
			// The SMIL record adds its own 264-byte overhead; in the example above a SMIL of S
			// bytes gives 1578 + 264 + S.
			length = length + 264 + len; //计算附件总长度
			ByteBuffer bbSmil = ByteBuffer.allocate(264 + len);//smil文件
			bbSmil.putInt(1); //二进制内容
			bbSmil.putInt(len);
			bbSmil.put(ComFun.StringtoBytes(new byte[256], currentName));
			bbSmil.put(smilBytes);
			bbSmil.flip();
			
			appendixLen = length;		
						
			logger.debug("smil \u9644\u4ef6\u7684\u957f\u5ea6\uff1a"+bbSmil.capacity()+",\u9644\u4ef6\u4f53\u957f\u5ea6\uff1a"+appendixLen);
			// 387 equals the sum of the fixed submit fields in toByteBuffer, so this checks that
			// the whole message fits within MAX_SIZE kilobytes; otherwise both counters are zeroed
			// and the message goes out without attachments.
			if((appendixLen + 387) <= Integer.parseInt(config.getMAX_SIZE())*1024){
				bbAppendix = ByteBuffer.allocate(appendixLen);	
				// The SMIL record comes first, followed by the media records in frame and slot
				// order.
				bbAppendix.put(bbSmil);
				bbAppendix.put(bbSrc); 
				bbAppendix.flip();
				appendixCount = fileNum + 1;
				logger.debug("fileTotalNum was:" + appendixCount);
			}
			else {
				appendixLen = 0;
				appendixCount = 0;
			}
		}catch(Exception e){
			// Any exception zeroes both counters, so toByteBuffer still builds a message, only
			// without an appendix, instead of failing.
			appendixLen = 0;
			appendixCount = 0;
			logger.error("make smil file failure!!", e);
		}		
	}
	
	/**
	 * 生成文件名
	 * @param i
	 * @param tail
	 * @return
	 */
	public String makeFileName(int i, String tail){
		// The name is a 12-digit local timestamp, a random number from 0 to 9999 with no padding,
		// an underscore, the index and the tail; random 42, index 0 and tail ".jpg" give the
		// timestamp followed by "42_0.jpg".
		SimpleDateFormat sdf= new SimpleDateFormat("yyMMddHHmmss");
        String timeStr= sdf.format(new Date());
        Random rd=new Random();
        String nameRandom= Integer.toString(rd.nextInt(10000));
        String nameTotal= timeStr+ nameRandom+"_"+i+tail;
        return nameTotal;
	}
	
	/**
	 * 对象MmsSUBMIT的字符串信息
	 * @return
	 */
	@Override
	public String toString() {
		// Includes only the addressing and subject fields, never attachment data.
		StringBuilder buffer = new StringBuilder();
		buffer.append(getClass().getName()).append("@");
		buffer.append(Integer.toHexString(hashCode())).append("[");
		buffer.append("senderAddress=").append(senderAddress).append(",");
		buffer.append("to=").append(to).append(",");
		buffer.append("VASPID=").append(VASPID).append(",");
		buffer.append("serviceCode=").append(serviceCode).append(",");
		buffer.append("deliveryReport=").append(deliveryReport).append(",");
		buffer.append("subject=").append(subject).append(",");
		buffer.append("contentType=").append(contentType).append(",");
		buffer.append("servicID=").append(serviceID).append("]");
		return buffer.toString();
	}
	
	/**
	 * MmsSUBMIT转化为bytebuffer进行传输	
	 */
	public ByteBuffer toByteBuffer() {
		// Returns null for any command id not listed; every buffer built here is flipped and ready
		// to be read.
		ByteBuffer bb = null;
		switch (head.commandid) {
		case VBOSS.APP_ACTIVE_TEST_RESP: {

			// Twelve bytes: length, command id and sequence number, one int each.
			bb = ByteBuffer.allocate(12); //总长为12个字节
			bb.putInt(12);  //消息体长度
			bb.putInt(VBOSS.APP_DELIVER_RESP);     //消息命令类型
			bb.putInt(head.seqno);    //消息流水号

			bb.flip();
			break;
		}		
		
		case VBOSS.APP_MMSDELIVER_RESP: { 
			
			// 21 = 12 header bytes + 1 status byte + 8 zero reserved bytes.
			bb = ByteBuffer.allocate(21);
			bb.putInt(21); //总长为21
			bb.putInt(VBOSS.APP_MMSDELIVER_RESP); //消息命令类型

			bb.putInt(head.seqno); //消息流水号

			bb.put((byte) 0);		//状态报告结果通知(0:接收报告接收成功;其他为:失败)

			bb.put(new byte[8]);		//状态报告结果返回码(保留,0)
			bb.flip();
			break;
		}		
		
		case VBOSS.APP_UNBIND: {

			bb = ByteBuffer.allocate(12); //总长为12个字节
			bb.putInt(12);  //消息体长度
			bb.putInt(VBOSS.APP_UNBIND);     //消息命令类型
			bb.putInt(head.seqno);    //消息流水号

			bb.flip();
			break;
		}		
		
		case VBOSS.APP_ACTIVE_TEST: { 

			// The bytes come entirely from ACTIVETEST; head is not used in this branch.
			ACTIVETEST activeTest = new ACTIVETEST();
			bb = activeTest.getNextActiveTest();
			break;
		}
			/**
			 *  SUBMIT短消息发送
			 */
		case VBOSS.APP_MMSSUBMIT: {
			
			// makeSmil runs on every call, so building twice rebuilds the appendix and renames the
			// files again.
			makeSmil();// 生成smil文件
			
			// Each term matches one write below, in order, and the fixed part sums to 387, the
			// constant used in makeSmil; changing a field width means updating both places.
			msgLength =(4+4+4+ 8+8+8+25+30+10+10+32 +32 +10+4+120 +4+21+4+20+20+5+4) + appendixLen;
			bb = ByteBuffer.allocate(msgLength);
			bb.putInt(msgLength);
			// head is updated to match what was written, so later users of head see the real
			// length and command.
			head.len = msgLength;
			
			bb.putInt(VBOSS.APP_MMSSUBMIT); //短消息发送消息命令类型
			head.commandid = VBOSS.APP_MMSSUBMIT;
			
			bb.putInt(head.getSeqno());    //消息流水号

			// Each string goes into a zero-filled array of the shown width, so its field stays at
			// that fixed size.
			bb.put(ComFun.StringtoBytes(new byte[8], inData.GWID));
			
			bb.put(ComFun.StringtoBytes(new byte[8], serviceID));
			
			bb.put(ComFun.StringtoBytes(new byte[8], inData.Priority));
			bb.put(ComFun.StringtoBytes(new byte[25], inData.MessageID));
			bb.put(ComFun.StringtoBytes(new byte[30],inData.TransactionID));

			bb.put(ComFun.StringtoBytes(new byte[10], version));
			bb.put(ComFun.StringtoBytes(new byte[10], VASPID));
			bb.put(ComFun.StringtoBytes(new byte[32], senderAddress));
			bb.put(ComFun.StringtoBytes(new byte[32], to));
			
			bb.put(ComFun.StringtoBytes(new byte[10], serviceCode));
			// The boolean travels as a 4-byte int, 1 for true and 0 for false.
			bb.putInt(deliveryReport?1:0);
			bb.put(ComFun.StringtoBytes(new byte[120], subject));
			bb.putInt(chargedParty);
			bb.put(ComFun.StringtoBytes(new byte[21], chargedPartyID));
			bb.putInt(contentType);
			bb.put(ComFun.StringtoBytes(new byte[20], linkedID));
			bb.put(ComFun.StringtoBytes(new byte[20], deviceID));
			bb.put(ComFun.StringtoBytes(new byte[5], appName));
			// When the count is zero, appendixLen is also zero, so the buffer is already full at
			// this point.
			bb.putInt(appendixCount);
			
			if (appendixCount > 0) {
				bb.put(bbAppendix);
			}
			
			bb.flip();
			
			logger.debug("\u9644\u4ef6\u5305\u957f\u5ea6\uff1a" + bb.capacity());
			break;
		}
	
		default: {
			break;
		}
		}

		return bb;
	}
	
	/**
	 * 返回附件
	 */
    public MmsAppendix getApp() {
		return app;
	}

	public String getAppName() {
		return appName;
	}
	
	public void setAppName(String appname) {
		this.appName = appname;
	}

	/**
	 * @return Returns the chargedParty.
	 */
	public int getChargedParty() {
		return chargedParty;
	}

	/**
	 * @param chargedParty The chargedParty to set.
	 */
	public void setChargedParty(int chargedParty) {
		this.chargedParty = chargedParty;
	}

	/**
	 * @return Returns the chargedPartyID.
	 */
	public String getChargedPartyID() {
		return chargedPartyID;
	}

	/**
	 * @param chargedPartyID The chargedPartyID to set.
	 */
	public void setChargedPartyID(String chargedPartyID) {
		this.chargedPartyID = chargedPartyID;
	}

	/**
	 * @return Returns the contentType.
	 */
	public int getContentType() {
		return contentType;
	}

	/**
	 * @param contentType The contentType to set.
	 */
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	/**
	 * @return Returns the deliveryReport.
	 */
	public boolean isDeliveryReport() {
		return deliveryReport;
	}

	/**
	 * @param deliveryReport The deliveryReport to set.
	 */
	public void setDeliveryReport(boolean deliveryReport) {
		this.deliveryReport = deliveryReport;
	}

	/**
	 * @return Returns the deviceID.
	 */
	public String getDeviceID() {
		return deviceID;
	}

	/**
	 * @param deviceID The deviceID to set.
	 */
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	/**
	 * @return Returns the head.
	 */
	public MsgHead getHead() {
		return head;
	}

	/**
	 * @param head The head to set.
	 */
	public void setHead(MsgHead head) {
		this.head = head;
	}

	/**
	 * @return Returns the inData.
	 */
	public MmsInterProtocol getInData() {
		return inData;
	}

	/**
	 * @param inData The inData to set.
	 */
	public void setInData(MmsInterProtocol inData) {
		this.inData = inData;
	}

	/**
	 * @return Returns the linkedID.
	 */
	public String getLinkedID() {
		return linkedID;
	}

	/**
	 * @param linkedID The linkedID to set.
	 */
	public void setLinkedID(String linkedID) {
		this.linkedID = linkedID;
	}

	/**
	 * @return Returns the senderAddress.
	 */
	public String getSenderAddress() {
		return senderAddress;
	}

	/**
	 * @param senderAddress The senderAddress to set.
	 */
	public void setSenderAddress(String senderAddress) {
		this.senderAddress = senderAddress;
	}

	/**
	 * @return Returns the serviceCode.
	 */
	public String getServiceCode() {
		return serviceCode;
	}

	/**
	 * @param serviceCode The serviceCode to set.
	 */
	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	/**
	 * @return Returns the subject.
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * @param subject The subject to set.
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * @return Returns the to.
	 */
	public String getTo() {
		return to;
	}

	/**
	 * @param to The to to set.
	 */
	public void setTo(String to) {
		this.to = to;
	}

	/**
	 * @return Returns the VASPID.
	 */
	public String getVASPID() {
		return VASPID;
	}

	/**
	 * @param vaspid The VASPID to set.
	 */
	public void setVASPID(String vaspid) {
		VASPID = vaspid;
	}

	/**
	 * @return Returns the version.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version The version to set.
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return Returns the msgLength.
	 */
	public int getMsgLength() {
		return msgLength;
	}
	
	/**
	 * @param msgLength The msgLength to set.
	 */
	public void setMsgLength(int msgLength) {
		this.msgLength = msgLength;
	}
	
	/**
	 * @return Returns the serviceID.
	 */
	public String getServiceID() {
		return serviceID;
	}
	
	/**
	 * @param serviceID The serviceID to set.
	 */
	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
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
