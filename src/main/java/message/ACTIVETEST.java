/*
 * Builds a 12-byte active-test request from three 4-byte big-endian ints (length, command id,
 * sequence number) and copies the same values into the inherited header fields.
 */
package message;

import java.nio.ByteBuffer;

public class ACTIVETEST extends MsgHead{ // ACTIVE_TEST

    /**
     * Shared by all instances; each call uses the current value and then increments it, so the
     * first request carries 0.
     */
    private static int seqnoIndex = 0;
    public long generateTime;//该对象生成时间

    public ACTIVETEST(){
    }
    //定义发送和返回的消息封装类
    public ByteBuffer getNextActiveTest(){

    generateTime=System.currentTimeMillis();   //设置发送时间（精确到ms）    
	int msglen = 12;//消息头
	ByteBuffer bb = ByteBuffer.allocate(msglen);    
	len = msglen;//消息长度
	bb.putInt(msglen);	
	
	commandid = VBOSS.APP_ACTIVE_TEST;//消息ID 0x00000002
	bb.putInt(VBOSS.APP_ACTIVE_TEST);
	
	seqno = seqnoIndex;//顺序号，从0开始递增
	bb.putInt(seqnoIndex++);
    bb.flip();
    
    return bb;
	
}

} // ACTIVETEST
