/*
 * Writes frames to the gateway for one connection slot. run connects while the slot status is 0.
 * At status 2, each pass sends at most one queued submit, at most one reply frame from the EXT
 * pool, and an active test once its interval has passed. Sent submits are saved in the queue by
 * sequence number so the receive thread can match their responses. The queue size drives a check
 * flag that signals back-pressure. A failed reply or active-test write sets the status to 0 and
 * raises the connection flag.
 */
package common.mms;

import common.ComFun;
import common.Config;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Calendar;

import message.ACTIVETEST;
import message.EXT;
import message.VBOSS;
import message.mms.MmsSUBMIT;

import org.apache.log4j.Logger;

public class MmsSendMsgThread extends Thread {
	private static Logger logger = Logger.getLogger(MmsSendMsgThread.class);
	private static Config config = Config.getInstance();

	/**
	 * Static, so every instance shares the same credentials and each constructor call overwrites
	 * them.
	 */
	private static String USERNAME;
	private static String PASSWORD;
	private static String ACTIVETEST_INTERVAL = config.getACTIVETEST_INTERVAL();
	private static int startCheckMsg = Integer.parseInt(config.getStartCheckMsg());
	
	private int threadID;
	private String ip;
	private int port;

	private Connect conn = Connect.getInstance();
	private MmsPool msgPool = MmsPool.getInstance();
	private MmsPowerFlag powerFlag = MmsPowerFlag.getInstance();
	private Queue queue=Queue.getInstance();

	/**
	 * Time of the last active test in milliseconds; because it starts at 0, the first check sends
	 * one immediately.
	 */
	private long m_activeTestTime;

	public MmsSendMsgThread(int threadID, String ip, int port, String userName,
			String passwd) {
		this.threadID = threadID;
		this.ip = ip;
		this.port = port;

		this.USERNAME = userName;
		this.PASSWORD = passwd;
	}

	public void run() {
		SocketChannel channel = null;
		int containCount = Integer.parseInt(config.getDefault_poolNum());
		while (powerFlag.getFlag() == 0) {
			try {

				switch (Connect.status[threadID]) {
				case 0: {
					// All send threads synchronize on the same Connect instance, so no two of them
					// run getConn at once.
					synchronized (conn) {
						channel = conn.getConn(threadID, ip, port, USERNAME,
								PASSWORD);
					}
					break;
				}
				case 1:
					Thread.sleep(30);
					break;
				case 2:
					logger.debug("***************start send Msg***************");
					this.sendMsg(channel, containCount);
					sendResp(channel);
					sendTestPack(channel);
					break;
				// Flag 1 stops every loop that reads this flag; the receive thread then exits the
				// JVM.
				case 3:
					conn.closeConn(threadID);
					powerFlag.setFlag(1);
					break;
				}

			} catch (Exception e) {
				logger.error(this, e);
			}
		}
		if (powerFlag.getFlag() == 1) {
			logger.error("*************bind failure for MMS's usename and passwd was wrong or by you stop.!!!!! *****");
		} else if (powerFlag.getFlag() == 2) {
			logger.debug("************stop conn***************");
			powerFlag.setConnFlag(1);
			conn.status[threadID] = 0;
			conn.closeConn(threadID);
		}
	}

	/**
	 * 发送信息 (从SubmitPool中取出一个信息发送)
	 */
	private void sendMsg(SocketChannel channel, int containCount) {
		try {
			MmsSUBMIT mt = new MmsSUBMIT();
			if ((mt = msgPool.removeSUBMIT())!= null) {
				// The configured pause is in milliseconds; an empty value or 0 skips it.
				if (!"".equals(config.getDefault_submitSleep()) && !"0".equals(config.getDefault_submitSleep())) {
					this.sleep(Integer.parseInt(config.getDefault_submitSleep()));
				}
				ByteBuffer bb = null;
				bb = mt.toByteBuffer();
				//根据队列大小设置加标志位
				//如果大于容器限定，发送暂停标志，否则发送开始标志
				if(queue.getSubmitSavePoolSize()>containCount){
					powerFlag.setStartCheckMsg(1);
				}else if(queue.getSubmitSavePoolSize()>startCheckMsg){
					powerFlag.setStartCheckMsg(1);
					mt.setSendTime(Calendar.getInstance());
					queue.addSubmitSave(new Integer(mt.head.getSeqno()), mt);
					logger.debug("submit was insert into submitSavePool.");
				}else{
					powerFlag.setStartCheckMsg(0);
					mt.setSendTime(Calendar.getInstance());
					queue.addSubmitSave(new Integer(mt.head.getSeqno()), mt);
					logger.debug("submit was insert into submitSavePool.");
				}
				int i=0;
				int pakLen=bb.capacity();
				int nbytes = 0;
				// Makes up to ten writes; anything still unwritten after that is not sent.
				while(pakLen!=0&&i<10){
					i++;
					nbytes = channel.write(bb);
					logger.debug("mms write nbytes was:"+nbytes);
					pakLen=pakLen-nbytes;
					if(pakLen==0){
						break;
					}
					// 未写完的剩余部分复制到新缓冲区后重发
					byte[] b=new byte[pakLen];
					bb.get(b);
					bb=ByteBuffer.allocate(pakLen);
					bb.put(b);
					bb.flip();
				}
				switch (mt.head.commandid) {
				case VBOSS.APP_MMSSUBMIT: // 短信发送
					logger.debug("submit success"+ " nbytes="
							+ nbytes + " " + mt);
					break;
				default:
					break;
				}
			} else {
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			logger.error(this,e);
		}
	}

/**
 * 发送上行应答
 * 
 * @param socket
 */
	private void sendResp(SocketChannel socket) {
		ByteBuffer bb = null;
		try {
			EXT ext;
			// Sends one reply per pass. Comparing against capacity relies on the buffer being
			// flipped with no spare room, as the receive thread's replies are.
			if ((ext = msgPool.removeEXT()) != null) {
				logger.debug("下行resp");
				bb = ext.getBb();
				int nbytes = socket.write(bb);
				if (nbytes != bb.capacity()) {
					logger.error("发送检测包失败 nbytes=" + nbytes);
					powerFlag.setConnFlag(1);
					conn.status[threadID] = 0;
				}else{
					logger.debug(ComFun.getCommandid(ext.head.commandid));
				}
			}
		} catch (IOException e) {
			logger.error(e);
		}
	}

	/**
	 * 发送激活检查信息
	 * 
	 * @param socket
	 */
	private void sendTestPack(SocketChannel socket) {
		ByteBuffer bb = null;
		try {
			// The interval is in seconds with a floor of 2; for example, 30 allows one active test
			// per 30000 ms. A non-numeric setting throws out to run's catch.
			int activeTestInterval = Integer.parseInt(ACTIVETEST_INTERVAL);
			if (activeTestInterval <= 2) {
				activeTestInterval = 2;
			}

			if (System.currentTimeMillis() - m_activeTestTime >= activeTestInterval * 1000) {
				// The time is stamped before writing, so a failed send still waits a full interval
				// before the next attempt.
				m_activeTestTime = System.currentTimeMillis();
				ACTIVETEST aCTIVETEST = new ACTIVETEST();
				bb = aCTIVETEST.getNextActiveTest();
				int nbytes = socket.write(bb);
				if (nbytes != bb.capacity()) {
					logger.debug("Send ActiveTest failure!");
					powerFlag.setConnFlag(1);
					Connect.status[threadID] = 0;
				} else {
					logger.debug("Send ActiveTest success.");
				}
			}
		} catch (IOException e) {
			logger.error(e);
		}
	}
}
