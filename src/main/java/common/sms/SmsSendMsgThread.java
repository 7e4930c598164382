/*
 * Sends on one connection slot, chosen by threadID in the shared Connect status array. run loops
 * while the power flag is 0: status 0 connects, status 2 runs one pass of sendMsg, sendResp and
 * sendTestPack, and status 3 closes and sets flag 1. sendMsg saves each SUBMIT under its sequence
 * number before writing it, so SmsRecvMsgThread can match the later response. Any short write or
 * IOException sets the slot to 0 and the connection flag, so the next pass reconnects.
 */
package common.sms;

import common.ComFun;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Calendar;
import java.util.ResourceBundle;

import message.ACTIVETEST;
import message.EXT;
import message.VBOSS;
import message.sms.SUBMIT;

import org.apache.log4j.Logger;

public class SmsSendMsgThread extends Thread
{
    private static Logger logger = Logger.getLogger(SmsSendMsgThread.class);
    private ResourceBundle pro = null;	
    private String USERNAME;
    private String PASSWORD;
    /**
     * Milliseconds to sleep before each submit; "0" or empty means no delay.
     */
    private String default_submitSleep = "0" ;
    private String default_poolNum = "500" ;
    /**
     * Seconds between link tests; sendTestPack raises anything below 2 to 2.
     */
    private String ACTIVETEST_INTERVAL = "30";
    /**
     * Submit-save pool size above which the timeout check flag is turned on.
     */
    private int startCheckMsg = 100;
    private int threadID;
    private String ip;
    private int port;
    private Connect conn = Connect.getInstance();
    private SmsPool msgPool = SmsPool.getInstance();
    private PowerFlag powerFlag  = PowerFlag.getInstance();
    private SmsPool queue  = SmsPool.getInstance();
    /**
     * Starts at 0, so the first pass always sends a link test.
     */
    private long m_activeTestTime;

    public SmsSendMsgThread(int threadID1, String ip1, int port1, String username1, String password1)
    {
        this.threadID = threadID1;
        this.ip = ip1;
        this.port = port1;
        this.USERNAME = username1;
        this.PASSWORD = password1;
        try
        {
            pro = ResourceBundle.getBundle("thirdparty");			
			ACTIVETEST_INTERVAL = pro.getString("ACTIVETEST_INTERVAL");
			startCheckMsg = Integer.parseInt(pro.getString("startCheckMsg"));
            default_submitSleep = pro.getString("default_submitSleep");
            default_poolNum = pro.getString("default_poolNum");         
        }
        catch(Exception e)
        {
            logger.info("The API's property was not found!!" + e);
        }
    }
   
    public void run()
    {
        SocketChannel channel = null;
        int containCount = 500;
        try
		{
        	containCount = Integer.parseInt(default_poolNum);
        }
        catch(Exception e)
        {
            logger.info("The API's property was not found!!" + e);
        }
        int i = 0;       
        while(powerFlag.getFlag() == 0)
        {
            try
            {
                switch(conn.status[threadID])
                {
                    case 0:
                        logger.debug("**********start connect*****************");
                        // Serializes connection setup among threads that lock the same Connect
                        // object.
                        synchronized(conn)
                        {
                            channel = conn.getConn(threadID, ip, port, USERNAME, PASSWORD);
                        }
                        break;
                    case 2:					
                        logger.debug("***************start send Msg***************");
                        // One pass sends at most one submit, one queued reply and one test; an
                        // empty submit pool sleeps 1s, pacing the loop.
                        sendMsg(channel, containCount);
                        sendResp(channel);
                        sendTestPack(channel);
                        break;
                    case 3:                       
                        conn.closeConn(threadID);
                        powerFlag.setFlag(1);
                        break;
                    default:
                    	break;
                }
            }
            catch(Exception e)
            {
            			   logger.error(this, e);
            }
        }		
        // Flag 1 is only logged; flag 2 resets this slot and closes its connection.
        if(powerFlag.getFlag() == 1)
        {
			logger.error("*************bind failure for SMS's usename and passwd was wrong or by you stop.!!!!! *****");
        }
        else if(powerFlag.getFlag() == 2)
        {
        	logger.debug("************sms stop conn***************");
        	powerFlag.setConnFlag(1);
			conn.status[threadID] = 0;
			conn.closeConn(threadID);
        }
    }
   
    private void sendMsg(SocketChannel channel , int containCount)
    {
		try
		{					
			SUBMIT mt = new SUBMIT();
			if((mt = msgPool.removeSUBMIT()) != null)
			{
				if(!"".equals(default_submitSleep)&&!("0".equals(default_submitSleep)))//休眠发送
				{
					sleep(Integer.parseInt(default_submitSleep));
				}
				ByteBuffer bb = null;
				bb = mt.toByteBuffer();//将 SUBMIT对象转换为ByteBuffer对象，准备发送
				int nbytes = 0;
				// Three tiers: above containCount the submit is sent but not saved, so its
				// response is discarded. Above startCheckMsg it is saved with checking on;
				// otherwise it is saved with checking off. E.g. with 500 and 100, size 120 saves
				// with checking on.
				if(queue.getSubmitSavePoolSize() > containCount)
				{
					powerFlag.setStartCheckMsg(1);
					logger.error("**********************submitSave pool was full!!********************");
				}
				else if(queue.getSubmitSavePoolSize() > startCheckMsg)
				{
					powerFlag.setStartCheckMsg(1);//开启超时短信检查
					// Send time is recorded for the timeout check.
					mt.setSendTime(Calendar.getInstance());
					queue.addSubmitSave(new Integer(mt.head.getSeqno()),mt);//将发送短信对象，放如发送队列，等待上行
					logger.debug("submit was insert into submitSavePool.");
				}
				else
				{
					powerFlag.setStartCheckMsg(0);
					mt.setSendTime(Calendar.getInstance());
					queue.addSubmitSave(new Integer(mt.head.getSeqno()),mt);//将发送短信对象，放如发送队列，等待上行
					logger.debug("submit was insert into submitSavePool.");
				}
				
				// One write only; a partial write counts as failure and the saved submit stays in
				// the save pool.
				nbytes = channel.write(bb);
				if(nbytes != bb.capacity())
				{
					powerFlag.setConnFlag(1);
					conn.status[threadID] = 0;
					logger.error("******************send sms was wrong!!*********************");
				}
				else
				{
					switch(mt.head.commandid)
					{
						case VBOSS.APP_SUBMIT:	
							logger.debug("submit success nbytes="+nbytes+" "+mt);
							break;
						default:
							break;
					}					
				}
			}
			else
			{
				sleep(1000);
			}
		}
		catch(Exception e1)
		{
			// Any exception, including a non-numeric sleep setting, resets the connection.
			powerFlag.setConnFlag(1);
			conn.status[threadID] = 0;
			logger.error(e1);
		}
    }

    private void sendResp(SocketChannel channel)
    {
    	EXT ext;
    	ByteBuffer bb = null;
    	try {
    		// Writes at most one queued reply per call.
    		if((ext = msgPool.removeEXT())!=null)
    		{
    			logger.debug("下行resp");
    			bb = ext.getBb();
    			int nbytes = channel.write(bb);
    			if(nbytes!= bb.capacity())
    			{
    				logger.error("发送检测包失败"+" nbytes="+nbytes);
    				powerFlag.setConnFlag(1);
        			conn.status[threadID] = 0;
    			}
    			else
    			{
					logger.debug(ComFun.getCommandid(ext.head.commandid));
    			}
    		}						
    	}
    	catch (IOException e)
    	{
    		powerFlag.setConnFlag(1);
    		conn.status[threadID] = 0;
    		logger.error(e);
    	}
    }

    private void sendTestPack(SocketChannel channel)
    {
    	ByteBuffer bb = null;			
    	try {
    		// A non-numeric setting throws past the IOException catch to run, which logs it.
    		int activeTestInterval = Integer.parseInt(ACTIVETEST_INTERVAL);
    		if(activeTestInterval <= 2)
    			activeTestInterval = 2;
    		// E.g. interval 30 sends once at least 30000 ms have passed since the last test.
    		if(System.currentTimeMillis() - m_activeTestTime >= activeTestInterval  * 1000)
    		{
    				// Updated before writing, so a failed test is not resent until the next
    				// interval.
    				m_activeTestTime = System.currentTimeMillis();
    				//发送链路检测信息
    				ACTIVETEST activeTest = new ACTIVETEST();
    				bb =   activeTest.getNextActiveTest();
    				int  nbytes = channel.write(bb);
    				if(nbytes!= bb.capacity())
    				{
    					logger.debug("Send ActiveTest failure!");
    					powerFlag.setConnFlag(1);
    					conn.status[threadID] = 0;							
    				}
    				else
    				{								
    					logger.debug("Send ActiveTest success.");
    				}
    		}
    	}
    	catch (IOException e)
    	{
    		powerFlag.setConnFlag(1);
    		conn.status[threadID] = 0;
    		logger.error(e);
    	}
    }
}
