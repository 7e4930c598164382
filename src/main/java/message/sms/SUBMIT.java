/*
 * Builds the binary frames this client sends, chosen by the command id in head. For a submit, the
 * message fields set through the setters are packed into a fixed 363-byte big-endian frame. The
 * flag field picks one of two submit layouts: one for a single message, and one that puts a
 * long-message header before the text. Service ID and gateway ID are stored in the shared
 * InterProtocol object, not in local fields. An unrecognised command id makes toByteBuffer return
 * null.
 */
package message.sms;

import common.ComFun;

import java.nio.ByteBuffer;
import java.util.Calendar;

import message.ACTIVETEST;
import message.MsgHead;
import message.VBOSS;

import org.apache.log4j.Logger;

public class SUBMIT {
	private static Logger logger=Logger.getLogger(SUBMIT.class);
	public  MsgHead head; 
	public  InterProtocol inData;
	/**
	 * "0" selects the single-message submit layout with a 160-byte content area. Any other value
	 * selects the long-message layout, which writes longMsgHead followed by a 154-byte content
	 * area.
	 */
	public String flag="0";
	public byte pkTotal;
	public byte pkNumber;
	/**
	 * The getter and setter for the service ID use inData.ServiceId, not this field, so this
	 * default is never placed in a frame.
	 */
	public String serviceID="Third";
	public byte feeUserType;
	public String feeTerminalID="";
	public byte feeTerminalType=0;
	public byte msgFmt;
	public String feeType="03";
	public String feeCode="00";
	public String srcID = "";                   									   
	public String destID="";
	public byte destType=0;
	/**
	 * A signed byte, sent as given and not computed from msgContent. A length above 127 has to be
	 * passed as its negative cast; for example, 160 is stored as -96.
	 */
	public byte msgLength;
	public String msgContent="";           
        /**
         * When non-null in the "0" layout, these raw bytes replace msgContent and the format byte
         * is forced to 0xf6.
         */
        public byte[] msgContentByte=null; 
        /**
         * Written as is between the length byte and the content. It must be exactly 6 bytes for
         * the long-message layout to fill the 363-byte frame.
         */
        public byte[] longMsgHead;
	public String linkID="";
	
	public String MASID="";        
	public String appName="";
	public int resvlen=0;
	public String reserve="";
        /**
         * sendTime and sendId are only held for callers; toByteBuffer does not write them.
         */
        private Calendar sendTime;
        private String sendId;
        
        public int MessageType = 1;
        
        public byte deliverRespResult;
        public String deliverRespReserve;
        
	/**
	 * head and inData are created here because getServiceID, setServiceID, getGWID, setGWID and
	 * toByteBuffer dereference them without null checks.
	 */
	public SUBMIT() {
		head = new MsgHead();
		inData = new InterProtocol();	
		
	}
	
	/**
	 * Prints the same service value that is serialized, which comes from inData, not the serviceID
	 * field.
	 */
	public String toString(){
		return getClass().getName()+"@"+Integer.toHexString(hashCode())+"["
		+"destID="		+destID		+", "	
		+"serviceID="		+getServiceID()		+", "
		
		+"msgLength="		+msgLength		+", "		
		+"msgContent="		+msgContent		+", "	
		+"pkTotal="		+pkTotal		+", "	
		+"pkNumber="		+pkNumber		+", "
		
		+"feeUserType="+feeUserType +", "
		+"feeTerminalID="+feeTerminalID +", "
		+"feeTerminalType="+feeTerminalType +", "
		+"feeType="+feeType +", "
		+"feeCode="+feeCode +", "
		+"destType="+destType +", "
		 +"MessageType="+MessageType +", "
		
		+"]";
          
	}

	
	
	/**
	 * Each branch allocates a buffer whose size matches the length it writes first. Apart from the
	 * active-test case, whose buffer comes from ACTIVETEST, each buffer is flipped so it can be
	 * read or sent from position 0.
	 */
	public ByteBuffer toByteBuffer(){
		ByteBuffer bb = null;
          
		switch (head.commandid){
		case VBOSS.APP_ACTIVE_TEST_RESP:
			// A header-only frame of 12 bytes: a total length, a command id and the sequence
			// number, each 4 bytes.
			bb = ByteBuffer.allocate(12);
			bb.putInt(12);
			bb.putInt(VBOSS.APP_DELIVER_RESP);
			bb.putInt(head.seqno);
			bb.flip();                       
			break;
		case VBOSS.APP_DELIVER_RESP:
			// 12 header bytes, then a zero result byte, then 8 zero bytes, for 21 bytes in total.
			bb = ByteBuffer.allocate(21);
			bb.putInt(21);
			bb.putInt(VBOSS.APP_DELIVER_RESP);
			bb.putInt(head.seqno);
			bb.put((byte)0);
			bb.put(new byte[8]);
			bb.flip();    
			break;
		case VBOSS.APP_UNBIND:
			bb = ByteBuffer.allocate(12);
			bb.putInt(12);
			bb.putInt(VBOSS.APP_UNBIND);
			bb.putInt(head.seqno);
			bb.flip();
			break;
		case VBOSS.APP_ACTIVE_TEST:
		        // This frame is built by ACTIVETEST rather than here, so its flip state is
		        // whatever getNextActiveTest returns.
		        ACTIVETEST aCTIVETEST = new ACTIVETEST();
                        bb = aCTIVETEST.getNextActiveTest();
                        break;
		case VBOSS.APP_SUBMIT:
              
			if ("0".equals(flag)){
				// resvlen is reset before use, so any value set through setResvlen is ignored. The
				// frame is always 363 bytes and the reserve field is never written.
				resvlen = 0;
				// 363 is the exact sum of the fields below: a 12-byte header, 32 bytes of internal
				// block, 109 bytes of address and fee fields, 1 length byte, 160 bytes of content,
				// 20+20+5 bytes of link, MAS and app fields, and the 4-byte resvlen. Adding or
				// resizing a field means changing this number.
				int MessageLength = 363+resvlen;
				bb = ByteBuffer.allocate(MessageLength);
				bb.putInt(MessageLength);
				// Updates the shared head so its length and command id match the frame just
				// written.
				head.len=MessageLength;
				bb.putInt(VBOSS.APP_SUBMIT);
				head.commandid=VBOSS.APP_SUBMIT;
				bb.putInt(head.getSeqno());
				// The internal protocol block goes here. It has the same layout DELIVER.toDELIVER
				// reads: GWID, ServiceId, Priority, MsgId and UMsgID.
				bb.put(ComFun.StringtoBytes(new byte[8],inData.GWID));
				bb.put(ComFun.StringtoBytes(new byte[8],inData.ServiceId));
				bb.putInt(inData.Priority);
				bb.putInt(inData.MsgId);
				bb.put(ComFun.StringtoBytes(new byte[8],inData.UMsgID));
				bb.put(getPkTotal());
				bb.put(getPkNumber());
				// getServiceID reads inData.ServiceId, so the same value fills both the earlier
				// 8-byte field and this 10-byte field.
				bb.put(ComFun.StringtoBytes(new byte[10],getServiceID()));
				bb.put(getFeeUserType());
				bb.put(ComFun.StringtoBytes(new byte[32],getFeeTerminalID()));
				bb.put(getFeeTerminalType());
				
				// 0xf6 is the signed byte -10, the format that DELIVER.decodeString decodes as
				// ISO8859_1. It marks content sent as raw bytes rather than as a string.
				bb.put(null!=this.msgContentByte?(byte)0xf6:getMsgFmt());
				
				bb.put(ComFun.StringtoBytes(new byte[2],getFeeType()));
				bb.put(ComFun.StringtoBytes(new byte[6],getFeeCode()));
				bb.put(ComFun.StringtoBytes(new byte[21],srcID));
				bb.put(ComFun.StringtoBytes(new byte[32],getDestID()));
				bb.put(destType);
                                try{ 
                                    if(null!=this.msgContentByte){
                                        byte[] temp = new byte[160];
                                        // Caps the raw content at the 160-byte area. For example,
                                        // 200 input bytes give a length byte of 160 (stored as
                                        // -96) and only the first 160 bytes are sent. 70 input
                                        // bytes give a length of 70, and the remaining 90 bytes of
                                        // temp stay zero.
                                        int length = this.msgContentByte.length>160?160:this.msgContentByte.length;
                                        for(int i=0;i<length;i++){
                                            temp[i] = this.msgContentByte[i];
                                            logger.debug(""+i+" "+ Integer.toHexString(temp[i]));
                                        }
                                        bb.put((byte)length);
                                        bb.put(temp);
				    }else{
                                        // The length byte comes from setMsgLength, not from the
                                        // encoded text, so the caller has to keep the two
                                        // consistent.
                                        bb.put(getMsgLength());
					bb.put(ComFun.String2GBBytes(new byte[160],getMsgContent()));
				    }
				}catch(Exception e){
                                    logger.error(this,e);
				}
				bb.put(ComFun.StringtoBytes(new byte[20],getLinkID()));

				bb.put(ComFun.StringtoBytes(new byte[20],getMASID()));
				bb.put(ComFun.StringtoBytes(new byte[5],getAppName()));
				bb.putInt(resvlen);
                        } else {
                            // resvlen is reset here as well, so this layout also declares 363
                            // bytes. That total is reached only when longMsgHead is 6 bytes: 154 +
                            // 6 + 154 + 49 = 363.
                            resvlen = 0;
                            int MessageLength = 363+resvlen;
                            bb = ByteBuffer.allocate(MessageLength);
                            bb.putInt(MessageLength);
                            head.len=MessageLength;
                            bb.putInt(VBOSS.APP_SUBMIT);
                            head.commandid=VBOSS.APP_SUBMIT;
                            bb.putInt(head.getSeqno());
                            bb.put(ComFun.StringtoBytes(new byte[8],inData.GWID));
                            bb.put(ComFun.StringtoBytes(new byte[8],inData.ServiceId));
                            bb.putInt(inData.Priority);
                            bb.putInt(inData.MsgId);
                            bb.put(ComFun.StringtoBytes(new byte[8],inData.UMsgID));
                            bb.put(getPkTotal());
                            bb.put(getPkNumber());
                            bb.put(ComFun.StringtoBytes(new byte[10],getServiceID()));
                            bb.put(getFeeUserType());
                            bb.put(ComFun.StringtoBytes(new byte[32],getFeeTerminalID()));
                            bb.put(getFeeTerminalType());
                            // Unlike the "0" layout, msgContentByte is not consulted here, so the
                            // format byte is always msgFmt.
                            bb.put(getMsgFmt());
                            bb.put(ComFun.StringtoBytes(new byte[2],getFeeType()));
                            bb.put(ComFun.StringtoBytes(new byte[6],getFeeCode()));
                            bb.put(ComFun.StringtoBytes(new byte[21],srcID));
                            bb.put(ComFun.StringtoBytes(new byte[32],getDestID()));
                            bb.put(destType);
                            bb.put(getMsgLength());
                            // longMsgHead has no default value, so setLongmsgHead must be called
                            // before encoding in this layout.
                            bb.put(getLongMsgHead());
                            try{
                                // A non-zero format encodes the text with the UTF-8 helper, and
                                // format 0 uses the plain string helper. Both write into a
                                // 154-byte area.
                                if(0!=getMsgFmt()){
                                        bb.put(ComFun.String2UTF8Bytes(new byte[154],getMsgContent()));
                                }else{
                                        bb.put(ComFun.StringtoBytes(new byte[154],getMsgContent()));
                                }
                            }catch(Exception e){
                                // A failure here is printed rather than logged. The following
                                // fields are then written straight after the length and header
                                // bytes.
                                e.printStackTrace();
                            }
                            bb.put(ComFun.StringtoBytes(new byte[20],getLinkID()));

                            bb.put(ComFun.StringtoBytes(new byte[20],getMASID()));
                            bb.put(ComFun.StringtoBytes(new byte[5],getAppName()));
                            bb.putInt(resvlen);
			}
                        bb.flip();
			break;
		default:
			break;
		} 
		return bb;
	}
	
	/**
	 * Fills every submit field through the setters with flag left at "0" and serializes the
	 * result. Which frame comes out depends on the command id that MsgHead starts with.
	 */
	public static void main(String[] args) {
		SUBMIT smsmt = new SUBMIT();
		System.out.println(smsmt.toString());
 		SUBMIT mt = new SUBMIT();
		mt.setDestID("a");
		mt.setFeeTerminalID("b");
		mt.setFeeTerminalType((byte)1);
		mt.setFeeUserType((byte)2);
		mt.setFeeCode("c");
		mt.setFeeType("d");
		mt.setLinkID("e");
		mt.setMsgContent("Hello world!");
		mt.setMsgFmt((byte)1);
		mt.setMsgLength((byte)15);
		mt.setServiceID("f");
		mt.setSrcID("g");
		ByteBuffer bb = mt.toByteBuffer();
		bb.flip();
		int i = bb.getInt();
		i = bb.getInt();
	}


	
        
	public String getFeeTerminalID() {
	    return feeTerminalID;
	}

    /**
     * @param Fee_terminal_Id feeTerminalID to set
     */
    public void setFeeTerminalID(String Fee_terminal_Id) {
        this.feeTerminalID = Fee_terminal_Id;
    }

    /**
     * @return byte return the feeTerminalType
     */
    public byte getFeeTerminalType() {
        return feeTerminalType;
    }

    /**
     * @param Fee_terminal_type feeTerminalType to set
     */
    public void setFeeTerminalType(byte Fee_terminal_type) {
        this.feeTerminalType = Fee_terminal_type;
    }

    /**
     * @return byte return the feeUserType
     */
    public byte getFeeUserType() {
        return feeUserType;
    }

	    /**
	     * @param Fee_UserType feeUserType to set
	     */
	    public void setFeeUserType(byte Fee_UserType) {
	        this.feeUserType = Fee_UserType;
	    }

    /**
     * @return String return the feeCode
     */
    public String getFeeCode() {
        return feeCode;
    }

    /**
     * @param FeeCode feeCode to set
     */
    public void setFeeCode(String FeeCode) {
        this.feeCode = FeeCode;
    }

    /**
     * @return String return the feeType
     */
    public String getFeeType() {
        return feeType;
    }

    /**
     * @param FeeType feeType to set
     */
    public void setFeeType(String FeeType) {
        this.feeType = FeeType;
    }

    /**
     * @return byte return the pkNumber
     */
    public byte getPkNumber() {
        return pkNumber;
    }

    /**
     * @param Pk_number pkNumber to set
     */
    public void setPkNumber(byte Pk_number) {
        this.pkNumber = Pk_number;
    }

    /**
     * @return byte return the pkTotal
     */
    public byte getPkTotal() {
        return pkTotal;
    }

    /**
     * @param Pk_total pkTotal to set
     */
    public void setPkTotal(byte Pk_total) {
        this.pkTotal = Pk_total;
    }

    /**
     * @return byte return the destType
     */
    public byte getDestType() {
        return destType;
    }

    /**
     * @param dest_terminal_type destType to set
     */
    public void setDestType(byte dest_terminal_type) {
        this.destType = dest_terminal_type;
    }

    public String getAppName()
    {
        return appName;
    }
    
    public void setAppName(String appName)
    {
        this.appName=appName;
    }
    
    public String getMASID()
    {
        return MASID;
    }
    
    public void setMASID(String deviceID)
    {
        this.MASID=deviceID;
    }


        public int getMessageType()
        {
            return MessageType;
        }

        public void setMessageType(int messageType)
        {
            this.MessageType = messageType;
        }
	

	public String getDestID() {
		return destID;
	}
	public void setDestID(String dest_terminal_Id) {
		this.destID = dest_terminal_Id;
	}
	public String getReserve() {
		return reserve;
	}
	public void setReserve(String emsFile) {
		this.reserve = emsFile;
	}
	public int getResvlen() {
		return resvlen;
	}
	public void setResvlen(int emsLength) {
		this.resvlen = emsLength;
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
    
	    public InterProtocol getInData() {
			return inData;
		}

		public void setInData(InterProtocol inData) {
			this.inData = inData;
		}

    /**
     * @return String return the linkID
     */
    public String getLinkID() {
        return linkID;
    }
	    public void setLinkID(String linkID) {
	        this.linkID = linkID;
	    }

    /**
     * @return String return the msgContent
     */
    public String getMsgContent() {
        return msgContent;
    }
	    /**
	     * @param msg_Content msgContent to set
	     */
	    public void setMsgContent(String msg_Content) {
	        this.msgContent = msg_Content;
	    }

    /**
     * @return byte return the msgFmt
     */
    public byte getMsgFmt() {
        return msgFmt;
    }
	    /**
	     * @param msg_Fmt msgFmt to set
	     */
	    public void setMsgFmt(byte msg_Fmt) {
	        this.msgFmt = msg_Fmt;
	    }

    /**
     * @return byte return the msgLength
     */
    public byte getMsgLength() {
        return msgLength;
    }
	    /**
	     * @param msg_Length msgLength to set
	     */
	    public void setMsgLength(byte msg_Length) {
	        this.msgLength = msg_Length;
	    }

    /**
     * @return String return the serviceID
     */
    public String getServiceID() {
        // Delegates to inData, so this value is shared with every holder of the same InterProtocol
        // object.
        return inData.ServiceId;
    }
	    /**
	     * @param service_Id serviceID to set
	     */
	    public void setServiceID(String service_Id) {
			this.inData.ServiceId = service_Id;
	    }

    /**
     * @return String return the srcID
     */
    public String getSrcID() {
        return srcID;
    }
	    /**
	     * @param src_id srcID to set
	     */
	    public void setSrcID(String src_id) {
	        this.srcID = src_id;
	    }

        /**
         * The only setter for longMsgHead; note the lowercase "m" in its name.
         */
        public void setLongmsgHead(byte[] longMsgHead){
            this.longMsgHead = longMsgHead;
        }
        
        public byte[] getLongMsgHead(){
            return this.longMsgHead;
        }

        public void setFlag(String flag)
        {
            this.flag = flag;
        }

        public String getFlag()
        {
            return flag;
        }

        /**
         * Writes into inData, which is serialized as the first 8-byte field after the header.
         */
        public void setGWID(String gwid){
        	this.inData.GWID=gwid;
        }
        
        public String getGWID(){
        	return inData.GWID;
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

        public byte[] getMsgContentByte() {
            return this.msgContentByte;
        }

        /**
         * Setting this to null makes the "0" layout encode msgContent with msgLength instead.
         */
        public void setMsgContentByte(byte[] msgContentByte) {
            this.msgContentByte = msgContentByte;
        }
        
        
}
