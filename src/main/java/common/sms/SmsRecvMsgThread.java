/*
 * Reads framed messages from one connection slot, chosen by threadID in the shared Connect status
 * array, and turns them into pool entries. run polls until the slot's status is nonzero and a
 * channel exists; while the status is 2 it calls getMsg. getMsg reads the 12-byte header and
 * choosePool reads the body and dispatches on command id. Deliver and active-test messages queue a
 * reply EXT in the pool that SmsSendMsgThread.sendResp writes, and submit responses are matched to
 * saved SUBMITs by sequence number. A failed read sets the slot to 0 and the connection flag, and
 * status 3 ends the loop and exits the JVM.
 */
package common.sms;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ResourceBundle;

import message.EXT;
import message.MsgHead;
import message.VBOSS;
import message.sms.DELIVER;
import message.sms.SUBMIT;
import message.sms.SUBMIT_RESP;

import org.apache.log4j.Logger;

public class SmsRecvMsgThread extends Thread
{
	private static Logger logger = Logger.getLogger(SmsRecvMsgThread.class);
	private ResourceBundle pro = null;
	/**
	 * Fallback when the bundle or key is missing; run parses it as the cap on each pool's size.
	 */
	private String default_poolNum = "500";
	/**
	 * Only "1" lets dealSubmitResp add matched responses to the submit-response pool.
	 */
	private String useSubmitResp = "0";
	private int threadID;
	private Connect conn = Connect.getInstance();
	private SmsPool msgPool = SmsPool.getInstance();
	private SmsPool queue = SmsPool.getInstance();
	private LongSmsQueue longSmsQueue = LongSmsQueue.getInstance();
	private PowerFlag powerFlag = PowerFlag.getInstance();

	public SmsRecvMsgThread(int threadID1)
	{
		this.threadID = threadID1;
		// Keys are read in order, so a value loaded before a missing key is kept and the later
		// ones keep their defaults.
		try
		{
			pro = ResourceBundle.getBundle("thirdparty");
			default_poolNum = pro.getString("default_poolNum");
			useSubmitResp = pro.getString("useSubmitResp");
		}
		catch (Exception e)
		{
			logger.info("The API's property was not found!!" + e);
		}
	}

	public void run()
	{
		SocketChannel channel = null;
		int containCount = Integer.parseInt(default_poolNum);
		while (powerFlag.getFlag() == 0)
		{
			try
			{
				// Polls about once a second until the sending side sets this slot's status to
				// nonzero, which gives a channel to read from.
				while (channel == null && powerFlag.getFlag() == 0)
				{
					try
					{
						sleep(1000);
						if (conn.status[threadID] != 0)
							channel = conn.getChannel(threadID);
						sleep(30);
					}
					catch (InterruptedException e)
					{
						logger.warn(this, e);
					}
				}
				// Fetched again on every pass so a channel made by a reconnect replaces the old
				// one.
				channel = conn.getChannel(threadID);
				// Only status 2 reads; 0 and 1 wait a second, and 3 sets the power flag to 1,
				// which ends this loop.
				switch (conn.status[threadID])
				{
					case 0:
						sleep(1000);
						break;
					case 1:
						sleep(1000);
						break;
					case 2:
						if(channel.isOpen())
							getMsg(channel, containCount);		
						break;
					case 3:
						powerFlag.setFlag(1);
						break;
					default:
						sleep(30);
						break;
				}
			}
			catch (Exception e)
			{
				logger.error(this, e);
			}
		}
		// Only flag 1 exits the process; any other nonzero flag just ends this thread.
		if (powerFlag.getFlag() == 1)
		{
			System.exit(0);
		}
	}

	/**
	 * @param channel
	 * @param containCount
	 */
	private void getMsg(SocketChannel channel ,int containCount)
	{		
		logger.debug("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@getMsG was run"
				+ channel.isOpen());
		try
		{//先读12个字节head，后读包体
			// The header is three 4-byte ints (length, command id, sequence number), read
			// big-endian by ByteBuffer's default order.
			ByteBuffer bb = ByteBuffer.allocate(12);
			int nbytes = channel.read(bb);
			bb.flip(); 
			if (nbytes > 0)
			{
				// A short header read is treated as a broken link: status 0 and the connection
				// flag make the sending thread reconnect.
				if (nbytes != bb.capacity())
				{//可以改进：可以循环读，直到收满12字节
					logger.error("***** socket read error! head*****************");
					powerFlag.setConnFlag(1);
					conn.status[threadID] = 0;
					return;
				}
				choosePool(channel, bb, containCount);	
			}
			else if (nbytes == 0)
			{
				sleep(1000);
			}
			else
			{
				powerFlag.setConnFlag(1);
				conn.status[threadID] = 0;
			}
		}
		catch (Exception e)
		{
			powerFlag.setConnFlag(1);
			conn.status[threadID] = 0;
			logger.error(this, e);	
		}
	}

	/**
	 * @param channel
	 * @param bb
	 * @param containCount
	 */
	private void choosePool(SocketChannel channel, ByteBuffer bb ,int containCount)
	{
		try
		{
			MsgHead head = new MsgHead();
			// len counts the 12 header bytes, so len 33 gives a 21-byte body and len 12 gives
			// none.
			head.len = bb.getInt();
			head.commandid = bb.getInt(); 
			head.seqno = bb.getInt();

			logger.debug("head.seqno:" + head.seqno);
			// With len of 12 or less, bb stays null and handlers that read the body fail inside
			// their own try blocks.
			bb = null;
			if (head.len > 12)
			{
				bb = ByteBuffer.allocate(head.len-12);
				while (bb.hasRemaining() && channel.read(bb) > 0);//读满消息体
				int nbytes = bb.position();
				bb.flip();
				if (nbytes != bb.capacity())
				{
					logger.warn("**************socket read error! body************************");
					powerFlag.setConnFlag(1);
					conn.status[threadID] = 0;
					return;
				}
			}

			switch (head.commandid)
			{
				case VBOSS.APP_ACTIVE_TEST :
					dealActiveTest(head, bb ,containCount);
					break;
				case VBOSS.APP_ACTIVE_TEST_RESP :
					logger.debug("activeTestResp");
					break;
				case VBOSS.APP_DELIVER :
					dealDeliver(head, bb, containCount);
					break;
				case VBOSS.APP_SUBMIT_RESP :
					dealSubmitResp(head, bb, containCount);
					break;
				default :
					logger.error("收到错误格式消息！");
					break;
			}
		}
		catch (Exception e)
		{
			logger.error(this, e);
		}
	}
    
    private synchronized  void dealSubmitResp(MsgHead head, ByteBuffer bb, int containCount)
    {	
		// Body layout: one result byte, then two ints that together form the message id.
		byte submitResult = bb.get();//结果信息1字节
		int msgid1 = bb.getInt();
		int msgid2 = bb.getInt();
		if (submitResult == 0)
		{
			SUBMIT mtGet = new SUBMIT();
			// Looks up the SUBMIT that sendMsg saved under this same sequence number.
			mtGet = queue.getAndMoveSubmitSave(new Integer(head.getSeqno()));
			if (mtGet != null)
			{
				//将应答存到应答池中放到QUEUE中
				SUBMIT_RESP submit_Resp = new SUBMIT_RESP();
				submit_Resp.setHead(head);
				submit_Resp.setSubmitResult(submitResult);
				// Both ints become 8 hex digits each, e.g. 1 and 255 give "00000001000000ff".
				submit_Resp.setSubmitReserve(String.format("%08x%08x", msgid1, msgid2));
				submit_Resp.setSrcID(mtGet.getSrcID());
				submit_Resp.setDestID(mtGet.getDestID());
				submit_Resp.setMsgContent(mtGet.getMsgContent());
				submit_Resp.setSendId(mtGet.getSendId());
				logger.debug("submit success:"+submit_Resp.getSubmitReserve()+","+submit_Resp.getSendId()+","+submit_Resp.getSrcID()+","+submit_Resp.getDestID()+","+submit_Resp.getMsgContent());
				// The response is pooled only when the pool is below containCount and
				// useSubmitResp is "1"; otherwise it is dropped.
				if(msgPool.getSUBMITRespSize() <containCount)
				{
					logger.debug("useSubmitResp="+useSubmitResp);
					if("1".equals(useSubmitResp))
					{
						msgPool.addSUBMIT_RESP(submit_Resp);
					}
				}
				else
				{
					logger.error("submitRespPool was full !!!");
				}
			}
			else
			{
				logger.debug(">>>>>>>>>>>>>>>抛掉resp>>>>>>>>>>>>>>>>>>>>>>>>>>"
						+ "+head.seqno=" + head.seqno + "," + head.commandid);
			}
		}
		else
		{
			logger.error(">>>>>>>>>>>>>>>错误格式>>>>>>>>>>>>>>>>>>>>>>>>>>" + submitResult);
		}
	}
    
    private synchronized void dealDeliver(
    		MsgHead head,
    		ByteBuffer bb,
    		int containCount)
    {
    	try
		{
    		//保存短信信息
			DELIVER deliver = new DELIVER();
			deliver.toDELIVER(bb);
			deliver.setHead(head);
			//response
			EXT resp = new EXT();
			// 21 bytes = 12-byte header + 1 result byte (0) + 8 zero bytes.
			resp.head.len = 21;
			resp.head.commandid = VBOSS.APP_DELIVER_RESP;
			resp.head.seqno = head.seqno;
			bb = ByteBuffer.allocate(resp.head.len);
			bb.putInt(resp.head.len);
			bb.putInt(resp.head.commandid);
			bb.putInt(resp.head.seqno);
			bb.put((byte) 0);
			bb.put(new byte[8]);
			bb.flip();
			resp.setBb(bb);
			
			//放入resp池中
			if(msgPool.getExtPoolSize()< containCount)//短消息包池
			{
				msgPool.addEXT(resp);		
			}
			else
			{
				logger.error("extPool was full!!!");
			}
			//放入deliverPool中
			if(msgPool.getDeliverSize() < containCount)
			{							
				// Assembly runs when the segment numbered equal to the total arrives, so earlier
				// segments must already be in longSmsQueue.
				if(deliver.isLongFlag()&&deliver.getMsgNum()==deliver.getTotalNum())//最后一个从longPool中取出，整合,要放入msgPool中
				{
					connectLongSms(deliver);//短信拼装处理
					longSmsQueue.addMsg(deliver);
					msgPool.addDELIVER(deliver);
				}
				else if(deliver.isLongFlag())//就是现在保存，等待处理。不用放入PGW的msgPool中
				{
					longSmsQueue.addMsg(deliver);
				}
				else//如果不是长短信，直接放入msgPool中
				{
					msgPool.addDELIVER(deliver);
				}
					
			}
			else//如果deliverPool存满，则把long short信也暂放在longPool中
			{					
				// With the deliver pool full, long segments may still take up to 4×containCount,
				// e.g. 2000 for 500, and a final segment is added to msgPool past the cap.
				if(deliver.isLongFlag()&&longSmsQueue.getPoolSize() < (4*containCount))//长短信定为更大的空间
				{
					if(deliver.getMsgNum()==deliver.getTotalNum())//最后一个从longPool中取出，整合,要放入msgPool中
					{
						connectLongSms(deliver);//短信拼装处理 
						msgPool.addDELIVER(deliver);
						
					}
					else
					{
						longSmsQueue.addMsg(deliver);
					}
				}
				else
				{
					// Short messages, and long ones over the larger limit, are lost here.
					logger.error("deliverPool was full!!!;The message was throw.");
				}		
			}				
		}
		catch (Exception e)
		{
			logger.error(this, e);
		}
    }
	/**
	 * 将消息中的“长信息”整合，以减少消息中的“长信息”标记
	 * @param deliver
	 */	
	private boolean connectLongSms(DELIVER deliver)
	{
		// The current deliver is the last segment; segments totalNum-1 down to 1 are looked up by
		// key.
		String phoneNo=deliver.getSrcID();
		byte[] longHead=deliver.getLongHead();		
		String smsContent=deliver.getMsgContent();
		boolean doFlag=true;//整合是否成功
		boolean dealFlag=true;//是否整合可以删除部分长短信的标志
		// If byte 2 is 3, the total sits at index 4; otherwise at index 5 and one more header byte
		// joins the key. Key = phone + header bytes as decimals + index, e.g. "100", {5,0,3,7,3},
		// i=2 gives "100503732".
		if(3 == longHead[2])//8位
		{
			int totalNum=longHead[4];
			// First pass only checks presence; any missing segment clears doFlag so none are
			// removed.
			for(int i=totalNum-1;i>0;i--)
			{
				String key=phoneNo+longHead[0]+longHead[1]+longHead[2]+longHead[3]+longHead[4]+i;
				DELIVER temp=longSmsQueue.getLongMsg(key);
				logger.debug("want get key:"+key);
				if(temp==null)
				{
					doFlag=false;
				}
			}
		}
		else
		{
			int totalNum=longHead[5];
			for(int i=totalNum-1;i>0;i--)
			{
				String key=phoneNo+longHead[0]+longHead[1]+longHead[2]+longHead[3]+longHead[4]+longHead[5]+i;
				DELIVER temp=longSmsQueue.getLongMsg(key);
				if(temp==null)
				{
					doFlag=false;
				}
			}
		}
		
		// Each segment is removed and prepended, so for 3 parts the content becomes 1,2,3 after
		// starting from 3.
		if(doFlag)//短信整合成功的话才删除pool中的短信,否则等待
		{
			if(3 == longHead[2])
			{
				int totalNum=longHead[4];
				for(int i=totalNum-1;i>0;i--)
				{
					String key=phoneNo+longHead[0]+longHead[1]+longHead[2]+longHead[3]+longHead[4]+i;
					DELIVER temp=longSmsQueue.delLongMsg(key);
					if(temp!=null)
					{
						smsContent=temp.getMsgContent()+smsContent;
					}
					else
					{
						// A segment gone between the check and the removal adds a loss marker
						// instead.
						smsContent=smsContent+"（短信丢失）";
					}
				}
			}
			else
			{
				int totalNum=longHead[5];
				for(int i=totalNum-1;i>0;i--)
				{
					String key=phoneNo+longHead[0]+longHead[1]+longHead[2]+longHead[3]+longHead[4]+longHead[5]+i;
					logger.debug("want get key:"+key);
					DELIVER temp=longSmsQueue.delLongMsg(key);
					if(temp!=null)
					{
						smsContent=temp.getMsgContent()+smsContent;
					}
					else
					{
						smsContent=smsContent+"（短信丢失）";
						dealFlag=false;
					}
				}
			}
		}
		else
		{
			// Segments stay queued and only the final content gets the loss marker.
			smsContent=smsContent+"（短信丢失）";
		}
		deliver.setMsgContent(smsContent);
		return dealFlag;
	}
	
    /**
     * Replies with a 12-byte header-only active-test response echoing the seqno, queued like
     * deliver acks.
     */
    private synchronized void dealActiveTest(MsgHead head, ByteBuffer bb,int containCount)
    {
        EXT activeTestresp = new EXT();
		activeTestresp.head.len = 12;
		activeTestresp.head.commandid = VBOSS.APP_ACTIVE_TEST_RESP;
		activeTestresp.head.seqno = head.seqno;
		bb = ByteBuffer.allocate(activeTestresp.head.len);
		bb.putInt(activeTestresp.head.len);
		bb.putInt(activeTestresp.head.commandid);
		bb.putInt(activeTestresp.head.seqno);
		bb.flip();
		activeTestresp.setBb(bb);

		if(msgPool.getExtPoolSize()<containCount)
		{
			msgPool.addEXT(activeTestresp);
		}
		else
		{
			logger.error("extPool was full!!!");
		}		
    }
}
