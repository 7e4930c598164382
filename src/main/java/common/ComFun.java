/*
 * Static helpers that queue outgoing SMS, MMS, SMIL MMS and WAP Push messages and hand back what
 * the gateway returns. sendSMS, sendMMS, sendMmsSmil and sendWapPush first check their channel's
 * connection flag and flux limiter. They then fill protocol fields on the caller's SUBMIT, stamp
 * it with a sequence number and a send id, and add it to that channel's singleton pool. The get
 * methods take responses and deliveries back out of the same pools. Results come back as strings:
 * the send id on success, "1" for a full pool or oversized content, "2" for a connection that is
 * not ready, "3" for exceeded flux, and "4" (sendSMS only) for a long message over the configured
 * limit. The sequence counter and the long-SMS reference are class-wide state shared by all
 * callers.
 */
package common;

import common.mms.JudgeFluxMms;
import common.mms.MmsPool;
import common.mms.MmsPowerFlag;
import common.mmssmil.JudgeFluxMmsSmil;
import common.mmssmil.MmsSmilPool;
import common.mmssmil.MmsSmilPowerFlag;
import common.sms.JudgeFluxSms;
import common.sms.PowerFlag;
import common.sms.SmsPool;
import common.wappush.JudgeFluxWapPush;
import common.wappush.WapPushPool;
import common.wappush.WapPushPowerFlag;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import message.VBOSS;
import message.mms.MmsDELIVER;
import message.mms.MmsSUBMIT;
import message.mms.MmsSUBMIT_RESP;
import message.mmssmil.MmsSmilDELIVER;
import message.mmssmil.MmsSmilSUBMIT;
import message.mmssmil.MmsSmilSUBMIT_RESP;
import message.sms.DELIVER;
import message.sms.SUBMIT;
import message.sms.SUBMIT_RESP;
import message.wappush.WapPushDELIVER;
import message.wappush.WapPushSUBMIT;
import message.wappush.WapPushSUBMIT_RESP;

import org.apache.log4j.Logger;

/**
 * 功能函数集合
 */
public class ComFun {
	private static Logger logger = Logger.getLogger(ComFun.class);
    /**
     * Pools, flags and limiters are fetched once at class load; the send methods enqueue into the
     * pools and the get methods dequeue from them.
     */
    private static MmsPool mmsPool = MmsPool.getInstance();
    private static MmsSmilPool mmsSmilPool = MmsSmilPool.getInstance();
    private static SmsPool smsPool = SmsPool.getInstance();
    private static WapPushPool wapPushPool = WapPushPool.getInstance();
    private static PowerFlag powerFlag = PowerFlag.getInstance();
    private static WapPushPowerFlag wapPushPowerFlag = WapPushPowerFlag.getInstance();
    private static MmsPowerFlag mmsPowerFlag = MmsPowerFlag.getInstance();
    private static MmsSmilPowerFlag mmsSmilPowerFlag = MmsSmilPowerFlag.getInstance();
    /**
     * Static initializers run in textual order, so config must be assigned before MAX_SIZE reads
     * from it.
     */
    private static Config config = Config.getInstance();
    /**
     * Maximum MMS size in kilobytes, read once at class load, so later config changes do not reach
     * it; the MMS send methods multiply it by 1024.
     */
    private static String MAX_SIZE = config.getMAX_SIZE();
    /**
     * Concatenation reference for long SMS. It goes 1..98, then wraps to 0, and is written into
     * byte 3 of every part's header.
     */
    private static int longSmsRef = 0;//长短信参考号
    /**
     * Last seqno handed out by getSequence; SMS, MMS, SMIL and WAP Push sends all draw from this
     * one counter.
     */
    private static int sequence = 0;

    /**
     * When a limiter's judge() returns false, the matching send method returns "3" without queuing
     * anything.
     */
    private static JudgeFluxSms judgeFluxSms = JudgeFluxSms.getInstance();//流量控制
    private static JudgeFluxMms judgeFluxMms = JudgeFluxMms.getInstance();
    private static JudgeFluxMmsSmil judgeFluxMmsSmil = JudgeFluxMmsSmil.getInstance();
    private static JudgeFluxWapPush judgeFluxWapPush = JudgeFluxWapPush.getInstance();

    /**
    *十六进制字符串转换为字节数组
    */
   public static byte[] HexString2Bytes(String hexstr) {
           // Reads two characters per byte, high nibble first. For example, "1F" gives
           // parse('1')=1 and parse('F')=15, so (1<<4)|15 = 0x1F. With an odd length the last
           // character is dropped, because the array size rounds down.
           byte[] b = new byte[hexstr.length() / 2];
           int j = 0;
           for (int i = 0; i < b.length; i++) {
                   char c0 = hexstr.charAt(j++);
                   char c1 = hexstr.charAt(j++);
                   b[i] = (byte) ((parse(c0) << 4) | parse(c1));
           }
           return b;
   }
   
   /**
    * Lowercase is tested first because 'a' > 'A' > '0' in char order, so 'c' and 'C' both give 12
    * and '7' gives 7; the 0x0f mask keeps every result in 0..15.
    */
   private static int parse(char c) {
           if (c >= 'a')
                   return (c - 'a' + 10) & 0x0f;
           if (c >= 'A')
                   return (c - 'A' + 10) & 0x0f;
           return (c - '0') & 0x0f;
   }
	
    //将字符串格式数据转化为二进制数据
    //转换后的返回数据由szDest申请空间得到,Src到为从用户接口过来的字符串
    public static byte[] StringtoBytes(byte[] szDest,String Src){
        // Copies at most szDest.length bytes of Src, encoded in the platform default charset, into
        // szDest and returns that same array. Bytes past the copied length keep their old values,
        // and a null Src leaves szDest untouched.
        int j;
        int nTemp1;
        int nTemp2;
        nTemp1 = szDest.length;
        if (Src == null)
            nTemp2 = 0;
        else
            nTemp2 = Src.getBytes().length;
        j = nTemp1 < nTemp2 ? nTemp1 : nTemp2;
        for (int i=0;i<j;i++) {
            szDest[i] = Src.getBytes()[i];
        }
        return szDest;
    }
    
    //将字符串格式数据转化为二进制数据
    //转换后的返回数据由szDest申请空间得到,Src到为从用户接口过来的字符串
    public static byte[] String2GBBytes(byte[] szDest,String Src) throws Exception{
        // Same bounded copy, but in GBK, where a Chinese character takes two bytes and ASCII takes
        // one, so a truncated copy can end halfway through a character.
        int j;
        int nTemp1;
        int nTemp2;
        nTemp1 = szDest.length;
        if (Src == null)
            nTemp2 = 0;
        else
            nTemp2 = Src.getBytes("gbk").length;
        j = nTemp1 < nTemp2 ? nTemp1 : nTemp2;
        for (int i=0;i<j;i++) {
            szDest[i] = Src.getBytes("gbk")[i];
        }
        return szDest;
    }
    
    //将字符串格式数据转化为二进制数据
    //转换后的返回数据由szDest申请空间得到,Src到为从用户接口过来的字符串
    public static byte[] String2UTF8Bytes(byte[] szDest,String Src) throws Exception{
        // UnicodeBigUnmarked is Java's UTF-16 big-endian charset without a byte order mark, so
        // each BMP character takes two bytes: "A" becomes 0x00 0x41. The copy is still capped at
        // szDest.length.
        int j;
        int nTemp1;
        int nTemp2;
        nTemp1 = szDest.length;
        if (Src == null)
            nTemp2 = 0;
        else
            nTemp2 = Src.getBytes("UnicodeBigUnmarked").length;
        j = nTemp1 < nTemp2 ? nTemp1 : nTemp2;
        for (int i=0;i<j;i++) {
            szDest[i] = Src.getBytes("UnicodeBigUnmarked")[i];
        }
        return szDest;
    }
    public static String sendSMS(SUBMIT mt) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        int containCount = Integer.parseInt(config.getDefault_poolNum());
        int msgLength=0;

        // A connFlag of 1 means the SMS connection is not ready, so "2" is returned before any
        // field of mt is touched.
        if (powerFlag.getConnFlag() == 1) {
                    logger.error("connection was not prepared!");
                    return "2";
              }
        
        if (judgeFluxSms.judge() == false) {
                    logger.error("the flux was over stander!");
                    return "3";
              }
        
        // A blank or "0" service id falls back to the configured internal one.
        if ("".equals(mt.getServiceID())||"0".equals(mt.getServiceID())) {
            mt.setServiceID(config.getINTERSERVICEID());
        }
        
        String msgContent =mt.getMsgContent();
        // Pure-ASCII text sets smsLenFlag to 2, which doubles every character limit below: with
        // normalSmsLen 70, one message holds 70 non-ASCII or 140 ASCII characters.
        boolean acsiiFlag = isPureAscii(msgContent);
        int smsLenFlag=1;
        if(acsiiFlag) smsLenFlag=2;
        // msgLength1 counts chars and drives the short/long choice and the split. msgLength counts
        // GBK bytes and only fills the single-message length field; if GBK is unsupported, the
        // error is logged and msgLength stays 0.
        int msgLength1 = mt.getMsgContent().length();
        try {
        	msgLength = mt.getMsgContent().getBytes("gbk").length;
        } catch (UnsupportedEncodingException e1) {
        	logger.error(e1);
        }
        // The seqno and send id are assigned before any rejection below, so refused messages still
        // use up a sequence number. The send id is the 14 yyyyMMddHHmmss digits followed by the
        // seqno.
        mt.head.setSeqno(getSequence());
        String sendId =df.format(new Date())+(new Integer(mt.head.getSeqno())).toString();
        mt.setSendId(sendId);
        int normalSmsLen = Integer.parseInt(config.getNormalSmsLen());   //[短长信分隔字节数]
        if (msgLength1 <=(normalSmsLen*smsLenFlag)) { //短信
            mt.head.commandid = VBOSS.APP_SUBMIT;
            mt.setMessageType(0);
            // The byte cast keeps only the low 8 bits, so GBK lengths above 127 become negative
            // bytes; for example, 140 is stored as -116.
            mt.setMsgLength( (byte) msgLength);
            mt.setPkTotal( (byte) 1);
            mt.setPkNumber( (byte) 1);
            mt.setDestType( (byte) 0);
            mt.setFeeTerminalType( (byte) 0);
            mt.setFeeUserType( (byte) 0);
            mt.setFeeTerminalID(mt.getDestID());
            // Format 0 is used for pure ASCII and 15 otherwise; long-message parts use 8 instead
            // of 15.
            if (acsiiFlag) {
                mt.setMsgFmt( (byte) 0);
            } else {
                mt.setMsgFmt( (byte) 15);
            }
            // Both the submit queue and the save pool must be below capacity; mt itself is queued
            // and its send id returned.
            if (smsPool.getSubmitSize() < containCount //[判断SMS的缓冲池是否已满]
                && smsPool.getSubmitSavePoolSize() < containCount) {
              smsPool.addSUBMIT(mt);
              return mt.getSendId();
            }
            else {
              logger.error("the SubmitPool was full.");
              return "1";
            }
        }
        else {//长信
            // The text must be strictly shorter than LongSms_Len characters; otherwise "4" is
            // returned with nothing queued.
            int configLen = Integer.parseInt(config.getLongSms_Len());
            if (msgLength1 < configLen) {
                // Parts hold 67*smsLenFlag characters, rounded up. For example, 150 non-ASCII
                // characters give 150/67 = 2 plus 1 for the remainder of 16, so parts of 67, 67
                // and 16; 150 ASCII characters give parts of 134 and 16.
                int total = msgLength1 / (67 * smsLenFlag);
                int contentLength;
                if ( (msgLength1 % (67 * smsLenFlag)) != 0)
                    total++;
                contentLength = 0;
                // The extra slot receives the tail if the last part is split below.
                String[] msgStr = new String[total + 1];
                for (int i = 0; i < total; i++) {
                    if (i == total - 1) //[最后一条]
                        contentLength = msgLength1 - i * (67 * smsLenFlag);
                    else
                        contentLength = 67 * smsLenFlag;
                    msgStr[i] = msgContent.substring(i * (67 * smsLenFlag),
                        i * (67 * smsLenFlag) + contentLength);
                }
                String arrTemp = msgStr[total - 1];
                // The last part never exceeds 67*smsLenFlag characters, so this split happens only
                // when normalSmsLen is below 67; the tail moves into the spare slot and total
                // grows by one.
                if (arrTemp.length() > normalSmsLen * smsLenFlag) { //[判断最后一条是否超过短信长度]
                    msgStr[total - 1] = arrTemp.substring(0, normalSmsLen * smsLenFlag);
                    msgStr[total] = arrTemp.substring(normalSmsLen * smsLenFlag);
                    total++;
                }
                int ref;
                // The class lock ensures each caller reads back the value it incremented; every
                // part of this message carries the same ref.
                synchronized (ComFun.class) {
                    longSmsRef++;
                    if (longSmsRef == 99)
                        longSmsRef = 0;
                    ref = longSmsRef;
                }
                // Each part is a new SUBMIT that copies addressing and fee fields from mt; on this
                // path mt itself is never queued.
                for (int i = 0; i < total; i++) {
                    SUBMIT smt = new SUBMIT();
                    smt.setFlag("1");
                    smt.setAppName(mt.getAppName());
                    smt.setSrcID(mt.getSrcID());
                    smt.setDestID(mt.getDestID());
                    smt.setFeeType(mt.getFeeType());
                    smt.setFeeCode(mt.getFeeCode());
                    smt.setLinkID(mt.getLinkID());
                    if (acsiiFlag)
                        smt.setMsgFmt( (byte) 0);
                    else
                        smt.setMsgFmt( (byte) 8);
                    smt.setServiceID(mt.getServiceID());
                    smt.head.commandid = VBOSS.APP_SUBMIT;
                    smt.setMessageType(0);
                    smt.setPkTotal( (byte) total); //设置总的长信条数，即总包数
                    smt.setPkNumber( (byte) (i + 1)); //[设置为当前的条数]
                    ////////////////////////////
                    byte[] msgHead = new byte[6];

                    // Six-byte header in the GSM concatenated-SMS layout: header length 5, element
                    // id 0 (8-bit reference), element length 3, then the reference, the part count
                    // and the 1-based part number.
                    msgHead[0] = 5; //UDHI
                    msgHead[1] = 0; //ID

                    msgHead[2] = 3; //head lenth of short sms

                    msgHead[3] = (byte) ref;

                    msgHead[4] = (byte) total; //CurSmsLen-MaxPacketCount

                    msgHead[5] = (byte) (i + 1);

                    smt.setLongmsgHead(msgHead);
                    ////////////////////////////
                    smt.setMsgContent(msgStr[i]); //[设置SMS的content]
                    // 2/smsLenFlag is integer division: 2 for non-ASCII, 1 for ASCII, plus 6
                    // header bytes. A full part is therefore 67*2+6 = 140 or 134*1+6 = 140.
                    smt.setMsgLength( (byte) (msgStr[i].length() * (2/smsLenFlag) + 6)); //[*2每个字符设置到分成两个byte来存储,6:SMS的header]
                    smt.setDestType( (byte) 0);
                    smt.setFeeTerminalType( (byte) 0);
                    smt.setFeeUserType( (byte) 0);
                    smt.setFeeTerminalID(mt.getDestID());
                    // Checks room for this part and every later one: with 3 parts and i = 1, two
                    // more must fit. When "1" is returned here, parts queued in earlier iterations
                    // stay in the pool.
                    if (smsPool.getSubmitSize() + total - i > containCount
                        || smsPool.getSubmitSavePoolSize() + total - i > containCount) { //[判断SMS的缓冲池是否容得下余下各条]
                        return "1";
                     
                    }
                   // Each part gets its own seqno but reuses mt's send id, so every part shares
                   // one id.
                   smt.head.setSeqno(getSequence());
                   smt.setSendId(mt.getSendId());
                   smsPool.addSUBMIT(smt); //[SMS信息进入缓冲池]
                }
                return mt.getSendId(); //[返回SendID,各分条共用同一个SendID]
            }
            else {
                return "4"; //长信超过配置的最大长度
            }
        }
    }

    /**
     * Splits and queues without connection or flux checks and without creating a send id, so mt's
     * existing send id is what gets returned. The single-message limit is 140 bytes in the default
     * charset, and parts are always 67 characters.
     */
    private static String addSms(SUBMIT mt) {
        int containCount = Integer.parseInt(config.getDefault_poolNum());
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String msgContent =mt.getMsgContent();
        boolean acsiiFlag=isPureAscii(msgContent);
        int msgLength1 = mt.getMsgContent().length();
        int msgLength = mt.getMsgContent().getBytes().length;

        if (msgLength <=140) {

            mt.head.commandid = VBOSS.APP_SUBMIT;
            mt.setMsgLength( (byte) mt.getMsgContent().getBytes().length);
            mt.setPkTotal( (byte) 1);
            mt.setPkNumber( (byte) 1);
            mt.setDestType( (byte) 0);
            mt.setFeeTerminalType( (byte) 0);
            mt.setFeeUserType( (byte) 0);
            mt.setFeeTerminalID(mt.getDestID());
            if (acsiiFlag)
              mt.setMsgFmt( (byte) 0);
            else
              mt.setMsgFmt((byte) 15);
            if (smsPool.getSubmitSize() < containCount //[判断SMS的缓冲池是否已满]
                && smsPool.getSubmitSavePoolSize() < containCount) {
              // Here the seqno is assigned only after the pool accepts the message.
              mt.head.setSeqno(getSequence()); //设置唯一的seqno
              smsPool.addSUBMIT(mt);
              return mt.getSendId();
            }
            else {
              logger.error("the SubmitPool was full.");
              return "1";
            }

        }
        else {
            // 150 characters give 150/67 = 2 plus one for the remainder, so parts of 67, 67 and
            // 16, whether or not the text is ASCII.
            int totle = msgLength1 / 67;
            int contentLength;
            if ( (msgLength1 % 67) != 0)
                totle++;
            contentLength = 0;
            String[] msgStr = new String[totle];
            for (int i = 0; i < totle; i++) {
                if (i == totle - 1) //[最后一条]
                    contentLength = msgLength1 - i * 67;
                else
                    contentLength = 67;
                msgStr[i] = msgContent.substring(i * 67, i * 67 + contentLength);
            }

            // Same 0..98 reference cycle as sendSMS, but updated outside the class lock.
            longSmsRef++;
            if (longSmsRef == 99)
                longSmsRef = 0;

            for (int i = 0; i < totle; i++) {
                SUBMIT smt = new SUBMIT();
                smt.setFlag("1");
                smt.setAppName(mt.getAppName());
                smt.setSrcID(mt.getSrcID());
                smt.setDestID(mt.getDestID());
                smt.setFeeType(mt.getFeeType());
                smt.setFeeCode(mt.getFeeCode());
                smt.setLinkID(mt.getLinkID());
                if (acsiiFlag)
                  smt.setMsgFmt( (byte) 0);
                else
                  smt.setMsgFmt( (byte) 8);
                smt.setServiceID(mt.getServiceID());
                smt.head.commandid = VBOSS.APP_SUBMIT;
                smt.setMessageType(0);
                smt.setPkTotal( (byte) totle);
                smt.setPkNumber( (byte) (i + 1)); //[pkNumber从1起始,而循环数i从0起始]
                ////////////////////////////
                byte[] msgHead = new byte[6];
                msgHead[0] = 5; //UDHI
                msgHead[1] = 0; //ID
                msgHead[2] = 3; //head lenth of short sms
                msgHead[3] = (byte) longSmsRef;
                msgHead[4] = (byte) totle; //CurSmsLen-MaxPacketCount
                msgHead[5] = (byte) (i + 1);
                smt.setLongmsgHead(msgHead);
                ////////////////////////////

                smt.setMsgContent(msgStr[i]);
                // Always two bytes per character plus the 6-byte header, even for ASCII parts.
                smt.setMsgLength( (byte) (msgStr[i].length() * 2 + 6));
                smt.setDestType((byte)0);
                smt.setFeeTerminalType( (byte) 0);
                smt.setFeeUserType( (byte) 0);
                smt.setFeeTerminalID(mt.getDestID());
                // Compares only the current sizes with capacity, not the parts still to come;
                // parts already queued stay there if "1" is returned.
                if (smsPool.getSubmitSize() > containCount
                    || smsPool.getSubmitSavePoolSize() > containCount) { //[判断SMS的缓冲池是否已满]
                    return "1";
                }
                smt.head.setSeqno(getSequence());
                smt.setSendId(mt.getSendId());
                smsPool.addSUBMIT(smt);
            }
            return mt.getSendId();
        }
    }

    /**
     * 判断是否是ACSII字符 true :acsii
     *
     * @param smsContent
     * @return boolean
     */
    static boolean isPureAscii(String smsContent) {
        // Any char at or above 127 makes the text non-ASCII, so DEL (127) counts as non-ASCII. An
        // empty string returns true, and a null argument throws on length().
        char ch;
        for (int i = 0; i < smsContent.length(); i++) {
          ch = smsContent.charAt(i);
          if (ch >= 127 || ch < 0)
            return false;
        }//end for.
        return true;
    }

     /**
      * 发送彩信
      */
    public static String sendMMS(MmsSUBMIT mt) {
        int containCount = Integer.parseInt(config.getDefault_poolNum());
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        //[连接状态到判断]
        if (mmsPowerFlag.getConnFlag() == 1) {
          logger.error("connection was not prepared!");
          return "2";
        }
        
        // The flux check runs after the connection check, so "2" takes precedence over "3".
        if (judgeFluxMms.judge() == false) {
            logger.error("the flux was over stander!");
            return "3";
        }
        
        
        // The command id and version are written onto mt even when a later check returns "1".
        mt.head.commandid = VBOSS.APP_MMSSUBMIT;

        // Only an empty service id is replaced; unlike sendSMS, "0" is kept.
        if ("".equals(mt.getServiceID())) {
            mt.setServiceID(config.getMMS_INTERSERVICEID());
        }
        mt.setVersion("6.3.0");
       
        // Subjects over 120 bytes in the default charset are rejected with "1", the same code as a
        // full pool.
        if (mt.getSubject().getBytes().length > 120) {
        	
        	
            return "1";
        }
        else {
        	
            // Only the submit queue size is checked. MAX_SIZE is in kilobytes: a value of 50
            // allows msgLength up to 51200.
            if (mmsPool.getSubmitSize() < containCount ){//[判断MMS的缓冲池是否已满]
                if(mt.getMsgLength()>Integer.parseInt(MAX_SIZE)*1024){
             	    return "1";
                }
                // The seqno and send id are assigned only after every check passes, so rejected
                // MMS use no sequence number.
                mt.head.seqno = getSequence();
                String sendId = df.format(new Date()) + (new Integer(mt.head.getSeqno())).toString(); //日期+流水号=SendId
                mt.setSendId(sendId); //将sendid设置到MMS
                mmsPool.addSUBMIT(mt); //[MMS信息进入缓冲池]
                return mt.getSendId(); //[返回SendID]
            }
            else {
                logger.error("the MMS SubmitPool was full.");
                return "1";
            }
        }
    }   //end MMSSUBMIT.
    
    
    /**
     * 彩信(SMIL)局向接口函数
     */
   public static String sendMmsSmil(MmsSmilSUBMIT mt) {
       // Same steps as sendMMS, but against the SMIL flag, limiter and pool; it reuses the MMS
       // service id and MAX_SIZE.
       int containCount = Integer.parseInt(config.getDefault_poolNum());
       SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
       //[连接状态到判断]
       if (mmsSmilPowerFlag.getConnFlag() == 1) {
         logger.error("connection was not prepared!");
         return "2";
       }
       
       if (judgeFluxMmsSmil.judge() == false) {
           logger.error("the flux was over stander!");
           return "3";
       }
       
       
       mt.head.commandid = VBOSS.APP_MMSSUBMIT;

       if ("".equals(mt.getServiceID())) {
           mt.setServiceID(config.getMMS_INTERSERVICEID());
       }
       mt.setVersion("6.3.0");
      
       if (mt.getSubject().getBytes().length > 120) {
       	
       	
           return "1";
       }
       else {
       	
           if (mmsSmilPool.getSubmitSize() < containCount ){//[判断MMS的缓冲池是否已满]
               if(mt.getMsgLength()>Integer.parseInt(MAX_SIZE)*1024){
            	    return "1";
               }
           	mt.head.seqno = getSequence();
               String sendId = df.format(new Date()) + (new Integer(mt.head.getSeqno())).toString(); //日期+流水号=SendId
               mt.setSendId(sendId); //将sendid设置到MMS
               mmsSmilPool.addSUBMIT(mt); //[MMS信息进入缓冲池]
               return mt.getSendId(); //[返回SendID]
           }
           else {
               logger.error("the MMS SubmitPool was full.");
               return "1";
           }
       }
   }   //end MMSSUBMIT.
    

    public static String sendWapPush(WapPushSUBMIT mt) {
        int containCount = Integer.parseInt(config.getDefault_poolNum());
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        if (wapPushPowerFlag.getConnFlag() == 1) {
                    logger.error("connection was not prepared!");
                    return "2";
              }
        if( judgeFluxWapPush.judge() == false ){
             logger.error("the flux was over stander!");
             return "3";
        }
        // URL and text byte lengths together may not exceed 140; this check runs before any field
        // of mt is set.
        if (mt.getURL_Content().getBytes().length + mt.getMsg_Content().getBytes().length > 140)
        	return "1";
        mt.head.commandid = VBOSS.APP_SENDWAPPUSH;
        // An empty service id is replaced by writing inData.ServiceId directly.
        if ("".equals(mt.getServicId())) 	
            mt.inData.ServiceId = config.getWapPush_INTERSERVICEID();
        // Lengths are default-charset byte counts, the same measure as the 140 limit above; the
        // format is always 15.
        mt.setURLLen(mt.getURL_Content().getBytes().length);
        mt.setMsg_Length(mt.getMsg_Content().getBytes().length);
        mt.setMsg_Fmt( (byte) 15);

      // Only the submit queue size is compared with capacity.
      if (wapPushPool.getSubmitSize() < containCount ) {//[判断WapPush的缓冲池是否已满]
            mt.head.seqno = getSequence();
            String sendId = df.format(new Date()) + (new Integer(mt.head.getSeqno())).toString();
            mt.setSendId(sendId); //将sendid设置到WapPush
            wapPushPool.addSUBMIT(mt); //[WapPush信息进入缓冲池]
            return mt.getSendId();
        }
        else {
            logger.error("the WapPush SubmitPool was full.");
            return "1";
        }
    }//end WAP_SUBMIT.

    /**
     * 获取短信网关SUBMIT响应的数据，主要是sendId
     *
     * @return SUBMIT_RESP
     */

    public static SUBMIT_RESP getSubmitResp() {
      // Takes the next SMS submit response from the pool; whatever the pool returns when it holds
      // none is passed through unchanged.
      return smsPool.removeSUBMITRESP();
    }

    /**
     * 获取短信网关传送的短信､状态报告信息
     *
     * @return DELIVER
     */
    public static DELIVER getSMS() {
      // Takes the next SMS delivery or status report from the SMS pool.
      return smsPool.removeDELIVER();
    }

    /**
     * 获取多媒体网关传送回的MMSDELIVER信息
     *
     * @return MMSDELIVER
     */
    public static MmsDELIVER getMMS() {
      // MMS deliveries come from the MMS pool; SMIL deliveries have their own pool below.
      return mmsPool.removeMMSDELIVER();
    }
    
    /**
     * 彩信(SMIL)获取多媒体网关传送回的MMSDELIVER信息
     *
     * @return MMSDELIVER
     */
    public static MmsSmilDELIVER getSmilMMS() {
      return mmsSmilPool.removeMMSDELIVER();
    }

    public static WapPushDELIVER getWapPush() {
        // WAP Push deliveries and submit responses are drawn from the WAP Push pool.
        return wapPushPool.removeDELIVER();
      }

      public static WapPushSUBMIT_RESP getWapPushSUBMIT_RESP() {
        return wapPushPool.removeSUBMIT_RESP();
      }
    /**
     * 获取MMS发送消息的响应
     *
     * @return MMSSUBMIT_RESP
     */
    public static MmsSUBMIT_RESP getMmsSUBMIT_RESP() {
        // MMS submit responses are removed from the MMS pool as they are fetched.
        return mmsPool.removeMmsSubmitResp();
    }
    
    /**
     * 彩信(SMIL)获取MMS发送消息的响应
     *
     * @return MMSSUBMIT_RESP
     */
    public static MmsSmilSUBMIT_RESP getMmsSmilSUBMIT_RESP() {
        return mmsSmilPool.removeMmsSubmitResp();
    }

    /*
     * 根据commandid获取对应的名称
     */
    public static String getCommandid(int commandid) {
        // Unknown ids come back as lowercase hex without a prefix; for example, 255 gives "ff".
        switch(commandid){
            case 	VBOSS.APP_BIND:return "APP_BIND";
            case VBOSS.APP_BIND_RESP:return "APP_BIND_RESP";
            case VBOSS.APP_UNBIND:return "APP_UNBIND";
            case VBOSS.APP_UNBIND_RESP:return "APP_UNBIND_RESP";
            case VBOSS.APP_ACTIVE_TEST:return "APP_ACTIVE_TEST";
            case VBOSS.APP_ACTIVE_TEST_RESP:return "APP_ACTIVE_TEST_RESP";
            case VBOSS.APP_SUBMIT:return "APP_SUBMIT";
            case VBOSS.APP_SUBMIT_RESP:return "APP_SUBMIT_RESP";
            case VBOSS.APP_DELIVER:return "APP_DELIVER";
            case VBOSS.APP_DELIVER_RESP:return "APP_DELIVER_RESP";
            case VBOSS.APP_NotifyReceipt:return "APP_NotifyReceipt";
            case VBOSS.APP_NotifyReceipt_RESP:return "APP_NotifyReceipt_RESP";
            case VBOSS.APP_MMSSUBMIT:return "APP_MMSSUBMIT";
            case VBOSS.APP_MMSSUBMIT_RESP:return "APP_MMSSUBMIT_RESP";
            case VBOSS.APP_MMSDELIVER:return "APP_MMSDELIVER";
            case VBOSS.APP_MMSDELIVER_RESP:return "APP_MMSDELIVER_RESP";
            case VBOSS.APP_SENDWAPPUSH:return "APP_SENDWAPPUSH";
            case VBOSS.APP_SENDWAPPUSH_RESP:return "APP_SENDWAPPUSH_RESP";

            default:return Integer.toHexString(commandid);

        }
    }

    //获得sequence的唯一序列
   private static synchronized int getSequence()
   {
      // At 1001 the next call resets to 1 and then increments, so after the first wrap values run
      // 2..1001 and 1 is returned only on the first call; synchronized keeps concurrent senders
      // from reading the same value.
      if (sequence > 1000)
      {
         sequence = 1;
      }
      sequence++;
      return sequence;
   }    
}//end ComFun
