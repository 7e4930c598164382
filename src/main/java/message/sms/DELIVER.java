package message.sms;

import java.nio.ByteBuffer;

import message.ACTIVETEST;
import message.MsgHead;

import org.apache.log4j.Logger;

public class DELIVER {
        private static Logger logger=Logger.getLogger(DELIVER.class);
	protected MsgHead head;           //包头
	protected InterProtocol inData;   //内部自定义协议头
	protected String destID=""; //目的号码
	protected String serviceID="";    //服务代码
	protected byte msgFmt;
	protected String srcID="";
	protected byte srcType=0;
	protected int msgLength;
	protected String msgContent="";    //消息内容
        public byte[] msgByte=null;
	protected String linkID="0";
	protected String ariveTime="";     
	
	
	protected int messageType=0;
	protected byte reportState; 	//返回消息状态      0 为成功    
	protected byte errorCode;
	protected String reserve="";  //预留
	private boolean isLongFlag=false;//是否长短信的标志,如果是则为true
	private int msgNum=0;
	private int totalNum=0;
	private String longSmsId="";
	private byte[] longHead;
	
	
	public String toString(){
		return super.toString()+"["
		+"destID="		+destID		+","		
		+"serviceID="		+serviceID		+","		
		+"msgFmt="		+msgFmt		+","		
		+"srcID="		+srcID		+","		
		+"srcType="		+srcType		+","
		+"msgLength="		+msgLength		+","		
		+"msgContent="		+msgContent		+","		
		+"linkID="		+linkID		+","		
		
		+"messageType="		+messageType		+","		
		+"State="		+reportState		+","
		+"ErrorCode="		+errorCode		+","
		+"Reserve="		+reserve		+","
		+"ariveTime="		+ariveTime		+"]";
	}
	


	
	
	public DELIVER toDELIVER(ByteBuffer bb) {
		try {
			InterProtocol inData = new InterProtocol();
			byte[] szGWID = new byte[8];
			bb.get(szGWID);
			inData.GWID = new String(szGWID).replaceAll("\u0000", "");
			byte[] szServiceID = new byte[8];
			bb.get(szServiceID);
			inData.ServiceId = new String(szServiceID).replaceAll("\u0000", "");
			inData.Priority = bb.getInt();
			inData.MsgId = bb.getInt();
			logger.debug("msgId:"+inData.MsgId+" ServiceId:"+inData.ServiceId);
			byte[] szUMsgID = new byte[8];
			bb.get(szUMsgID);
			inData.UMsgID = new String(szUMsgID).replaceAll("\u0000", "");
			setInData(inData);
			byte[] szDestID = new byte[21];
			bb.get(szDestID);
			this.destID=new String(szDestID).replaceAll("\u0000", "");
			byte[] szGWServiceID = new byte[10];
			bb.get(szGWServiceID);
			this.serviceID=new String(szGWServiceID).replaceAll("\u0000", "");
			this.msgFmt=bb.get();
			byte[] szSrcID = new byte[32];
			bb.get(szSrcID);
			this.srcID=new String(szSrcID).replaceAll("\u0000", "");
			this.srcType=bb.get();
                        this.msgLength=bb.get();
                        this.msgLength = this.msgLength<0?256+this.msgLength:this.msgLength ;
                        logger.debug("msgLength:"+this.msgLength);
                        logger.debug("inData.MsgId:"+Integer.toHexString(inData.MsgId));
			byte[] szMsgContent = new byte[this.msgLength];//消息体
			if (!"1000000".equals(Integer.toHexString(inData.MsgId))&&!"1".equals(Integer.toHexString(inData.MsgId))) {
				bb.get(szMsgContent);
				//验证是否长短信
			        byte[] tempB = new byte[3];
                                logger.debug("szMsgContent.length:"+szMsgContent.length);
                                for(int i=0;i<szMsgContent.length&&i<3;i++){
                                    tempB[i]=szMsgContent[i];            
                                }
                                //判断是否长短信头
                                //6bit
                                  //0x05 0x00 0x03
                                if( ((byte)0x05 == tempB[0] && tempB[1] == (byte)0x00 && (byte)0x03 == tempB[2])     ){
                                   this.isLongFlag=true;
                                   this.longHead = new byte[6];
                                   for(int i=0;i<6;i++){
                                       this.longHead[i]=szMsgContent[i];
                                   }
                                   
                                   this.totalNum = longHead[4];//总条数
                                   this.msgNum = longHead[5];//第几条
                                   this.msgContent =  this.decodeString(szMsgContent, this.msgFmt, 6, this.msgLength-6).replaceAll("\u0000", "");; //短信内容
                                   logger.debug("6bit head's msgContent:"+this.msgContent);
                                   return this;
                                }

                               //7bit
                              //0x06 0x08 0x04
                              else if((byte)0x06 == tempB[0] && (byte)0x08 == tempB[1] && (byte)0x04 == tempB[2] ){
                                   this.isLongFlag=true;
                                   this.longHead = new byte[7];
                                   for(int i=0;i<7;i++){
                                       this.longHead[i]=szMsgContent[i];
                                   }
                                   
                                   this.totalNum = longHead[5];//总条数
                                   this.msgNum = longHead[6];//第几条
                                   this.msgContent =  this.decodeString(szMsgContent, this.msgFmt, 7, this.msgLength-7).replaceAll("\u0000", "");; //短信内容
                                   logger.debug("7bit head's msgContent:"+this.msgContent);
                                   return this;
                              } else{
                                 if(4==this.msgFmt){
                                     this.msgByte = szMsgContent;
                                     for(int i=0;i<this.msgByte.length;i++){
                                         logger.debug(i+":"+Integer.toHexString(this.msgByte[i]));
                                     }
                                     return this;
                                 }
                                 this.msgContent=this.decodeString(szMsgContent, this.msgFmt, 0, this.msgLength).replaceAll("\u0000", "");
                              } 
			} else {
				int msgid1 = bb.getInt();
				int msgid2 = bb.getInt();
				this.msgContent =String.format("%08x%08x", msgid1, msgid2);
				byte[] szReserve = new byte[7];
				bb.get(szReserve);
				this.reserve=new String(szReserve).replaceAll("\u0000", "");
				this.reportState="DELIVRD".equals(this.reserve)?(byte) 0:(byte) 1;
				bb.get(new byte[145]);
			}
			
		} catch (Exception e){
                   logger.error(e);
                }
		return this;
	}
	public static String decodeUnicode(byte[] bytes, int offset, int length) {
		 String outStr = "";
		return outStr;
	}
	public static void main(String[] args) {
		ACTIVETEST mo = new ACTIVETEST();
		System.out.println(mo.toString());
	}
	public byte getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(byte errorCode) {
		this.errorCode = errorCode;
	}
	
	public int getMessageType() {
		return messageType;
	}
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	public String getReserve() {
		return reserve;
	}
	public void setReserve(String reserve) {
		this.reserve = reserve;
	}
	public byte getReportState() {
		return reportState;
	}
	public void setReportState(byte state) {
		reportState = state;
	}
	public String getDestID() {
		return destID;
	}
	public void setDestID(String destID) {
		this.destID = destID;
	}
	public MsgHead getHead() {
		return head;
	}
	public void setHead(MsgHead head) {
		this.head = head;
	}
	public InterProtocol getInData() {
		return inData;
	}
	public void setInData(InterProtocol inData) {
		this.inData = inData;
	}
	public String getLinkID() {
		return linkID;
	}
	public void setLinkID(String linkID) {
		this.linkID = linkID;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public byte getMsgFmt() {
		return msgFmt;
	}
	public void setMsgFmt(byte msgFmt) {
		this.msgFmt = msgFmt;
	}
	public int getMsgLength() {
		return msgLength;
	}
	public void setMsgLength(byte msgLength) {
		this.msgLength = msgLength;
	}
	public String getServiceID() {
		return serviceID;
	}
	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}
	public String getSrcID() {
		return srcID;
	}
	public void setSrcID(String srcID) {
		this.srcID = srcID;
	}
	public byte getSrcType() {
		return srcType;
	}
	public void setSrcType(byte srcType) {
		this.srcType = srcType;
	}
	   private static String decodeString(byte buf[], byte coding, int start, int length)
    {
           try {
        switch(coding)
        {
        case -10:
        case 0:
           return new String(buf, start, length,"ISO8859_1");

        case 8:
            return new String(buf, start, length,"UnicodeBigUnmarked");
        case 15:
        case 17:
            return new String(buf, start, length,"gb2312");
        default:
        	return new String(buf, start, length,"GBK");
        }
           } catch(Exception e) {
            logger.error("********decodeString was Wrong:"+e);
            return null;
            }
    }
	

	public String getAriveTime() {
		return ariveTime;
	}
	public void setAriveTime(String ariveTime) {
		this.ariveTime = ariveTime;
	}
	
	public int getMsgFlag() {
		if ("1000000".equals(Integer.toHexString(inData.MsgId))||"1".equals(Integer.toHexString(inData.MsgId))) {
			return 1;
		}
		return 0;
		
	}
	public boolean isLongFlag() {
		return isLongFlag;
	}
	public void setLongFlag(boolean isLongFlag) {
		this.isLongFlag = isLongFlag;
	}
	public String getLongSmsId() {
		return longSmsId;
	}
	public void setLongSmsId(String longSmsId) {
		this.longSmsId = longSmsId;
	}
	public int getMsgNum() {
		return msgNum;
	}
	public void setMsgNum(int msgNum) {
		this.msgNum = msgNum;
	}
	public int getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	public byte[] getLongHead() {
		return longHead;
	}
	public void setLongHead(byte[] longHead) {
		this.longHead = longHead;
	}

	public byte[] getMsgByte() {
		return msgByte;
	}

	public void setMsgByte(byte[] msgByte) {
		this.msgByte = msgByte;
	}
}
