/*
 * Builds login requests for two protocols as flipped buffers that are ready to read. Both write a
 * 12-byte header of length, command id and a sequence number, and both draw that number from one
 * counter they share. Neither method sets the inherited header fields, so those keep their
 * defaults.
 */
package message;

import common.ComFun;

import java.nio.ByteBuffer;

public class BIND extends MsgHead{ // BIND_RECEIVER  BIND_TRANSMITTER system_id password
   
    private static int seqnoIndex = 0;
    protected String username;
    protected String passwd;
    protected byte bind_type;
    
    /*
     * 登入
     */
    
  //定义发送和返回的消息封装类
    public BIND(){
		username = "";
		passwd = "";
    }
    public ByteBuffer getBIND(String user,String passwd){
    	
    	// 29 is the 12 header bytes, plus 1 zero byte, plus 8 name bytes and 8 password bytes.
    	int msglen = 29;
    	ByteBuffer bb = ByteBuffer.allocate(msglen);    
    	
    	bb.putInt(msglen);
    	bb.putInt(VBOSS.APP_BIND);
    	
    	bb.putInt(seqnoIndex++);
    	bb.put((byte)0);
    	
    	// Name and password are each passed to the helper with a fresh 8-byte array, which keeps
    	// their fields at fixed offsets 13 and 21.
    	bb.put(ComFun.StringtoBytes(new byte[8],user));
    	bb.put(ComFun.StringtoBytes(new byte[8],passwd));

        bb.flip();
        return bb;
    }
    
    public ByteBuffer getCMPPBIND(String user,String passwd){
    	
    	// 39 is the 12 header bytes, plus 6 name bytes, 16 password bytes, the single 0x20 byte
    	// and the 4-byte field holding "12".
    	int msglen = 39;
    	ByteBuffer bb = ByteBuffer.allocate(msglen);    
    	
    	bb.putInt(msglen);
    	bb.putInt(VBOSS.CMPP_CONNECTION);
    	
    	bb.putInt(seqnoIndex++);
    	
    	bb.put(ComFun.StringtoBytes(new byte[6],user));

    	bb.put(ComFun.StringtoBytes(new byte[16],passwd));

    	bb.put((byte)0x20);
    	bb.put(ComFun.StringtoBytes(new byte[4],"12"));
    	
        bb.flip();
        return bb;
    }


} // bind
