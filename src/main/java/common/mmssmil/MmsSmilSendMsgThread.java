/*
 * Drives outgoing traffic on one thread slot. While Connect.status is 0 it opens a connection, and
 * while it is 2 each pass sends at most one pooled submit, at most one queued EXT reply and an
 * active test once the interval has passed. Submits are stored in Queue by sequence number so the
 * receive thread can match their responses. A short write marks the slot unconnected and sets the
 * connection flag, and the loop runs while the power flag is 0, with a flag of 2 closing the
 * connection on exit.
 */
package common.mmssmil;

import common.ComFun;
import common.Config;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Calendar;

import message.ACTIVETEST;
import message.EXT;
import message.VBOSS;
import message.mmssmil.MmsSmilSUBMIT;

import org.apache.log4j.Logger;

public class MmsSmilSendMsgThread extends Thread {

	private static Logger logger = Logger.getLogger(MmsSmilSendMsgThread.class);

	private static Config config = Config.getInstance();

	private static String USERNAME;

	private static String PASSWORD;

	private static String ACTIVETEST_INTERVAL = config.getACTIVETEST_INTERVAL();

	private static int startCheckMsg = Integer.parseInt(config.getStartCheckMsg());

	private int threadID;

	private String ip;

	private int port;

	private Connect conn = Connect.getInstance();

	private MmsSmilPool msgPool = MmsSmilPool.getInstance();

	private MmsSmilPowerFlag powerFlag = MmsSmilPowerFlag.getInstance();

	private Queue queue = Queue.getInstance();

	private long m_activeTestTime;

	public MmsSmilSendMsgThread(int threadID, String ip, int port,
			String userName, String passwd) {
		this.threadID = threadID;
		this.ip = ip;
		this.port = port;
		// These fields are static, so each new instance overwrites the credentials used by all
		// instances.
		USERNAME = userName;
		PASSWORD = passwd;
	}


	public void run() {

		SocketChannel channel = null;

		int containCount = Integer
		.parseInt(config.getDefault_poolNum());

		while (powerFlag.getFlag() == 0) {

			try {

				switch (Connect.status[threadID]) {
				case 0: // 连接未建立
					// Locking the shared Connect means only one thread runs getConn at a time.
					synchronized (conn) {
						channel = conn.getConn(threadID, ip, port,
								USERNAME, PASSWORD);
					}
					break;
				case 1: // 连接未绑定
					Thread.sleep(30);
					break;
				case 2: // 连接正常
					logger.debug("***************start send Msg***************");
					sendMsg(channel, containCount);
					sendResp(channel);
					sendTestPack(channel);
					break;
				case 3: // 鉴权失败
					// The flag value 1 stops this loop and the receive thread's loop, which then
					// exits the JVM.
					conn.closeConn(threadID);
					powerFlag.setFlag(1);
					break;

				}

			} catch (Exception e) {
				logger.error(this, e);
			}

		}
		if (powerFlag.getFlag() == 1) {
			logger
			.error("*************bind failure for MMS's usename and passwd was wrong or by you stop.!!!!! *****");
		} else if (powerFlag.getFlag() == 2) {
			logger.debug("************stop conn***************");
			powerFlag.setConnFlag(1);
			Connect.status[threadID] = 0;
			conn.closeConn(threadID);

		}
	}
	/**
	 * 发送消息
	 * @param channel socket通道
	 * @param containCount 存储多媒体根信息池最大值
	 */
	private void sendMsg(SocketChannel channel, int containCount) {
		try {
			MmsSmilSUBMIT mt = new MmsSmilSUBMIT();

			if ((mt = msgPool.removeSUBMIT()) != null) {
				
				//如果配置文件设置了default_submitSleep这个参数,就将default_submitSleep的值作为间隔时间
	             if(!"".equals(config.getDefault_submitSleep())&&!"0".equals(config.getDefault_submitSleep())){
	             	sleep(Integer.parseInt(config.getDefault_submitSleep()));
	             } 

				ByteBuffer bb = null;

				bb = mt.toByteBuffer();

				// Above containCount the submit is sent but not saved, so its response finds no
				// match. Above startCheckMsg it is saved with the check flag 1, otherwise it is
				// saved with flag 0.
				if(queue.getSubmitSavePoolSize() > containCount){
					powerFlag.setStartCheckMsg(1);
				}else if (queue.getSubmitSavePoolSize() > startCheckMsg) {
						powerFlag.setStartCheckMsg(1);

						mt.setSendTime(Calendar.getInstance());
						queue.addSubmitSave(new Integer(mt.head.getSeqno()), mt);
	
						logger.debug("submit was insert into submitSavePool.");
					} else {
						powerFlag.setStartCheckMsg(0);
						mt.setSendTime(Calendar.getInstance());
						queue.addSubmitSave(new Integer(mt.head.getSeqno()), mt);

						logger.debug("submit was insert into submitSavePool.");
					}

				int nbytes = channel.write(bb);
				// Compares against capacity, so the buffer must be written from position 0 through
				// its full capacity.
				if (nbytes != bb.capacity()) {

					powerFlag.setConnFlag(1);
					Connect.status[threadID] = 0;
				} else {
					switch (mt.head.commandid) {
					case VBOSS.APP_MMSSUBMIT: // SUBMIT
						logger.debug("submit success nbytes=" + nbytes + " " + mt);
					}
				}

			} else {

				Thread.sleep(1000);

			}

		} catch (Exception e) {

			logger.error(this, e);

		}
	}
	/**
	 * 发送resp类型的消息
	 * @param channel socket通道
	 */
	private void sendResp(SocketChannel channel) {
		EXT ext;
		ByteBuffer bb = null;
		try {
			if ((ext = msgPool.removeEXT()) != null) {
				logger.debug("下行resp");
				bb = ext.getBb();
				int nbytes = channel.write(bb);
				if (nbytes != bb.capacity()) {
					logger.error("发送检测包失败 nbytes=" + nbytes);
					powerFlag.setConnFlag(1);
					Connect.status[threadID] = 0;
				} else {
					logger.debug(ComFun.getCommandid(ext.head.commandid));
				}
			}
		} catch (IOException e) {
			logger.error(e);
		}
	}
	/**
	 * 发送activetest类型消息
	 * @param channel socket通道
	 */
	private void sendTestPack(SocketChannel channel) {
		ByteBuffer bb = null;

		try {
			// The interval is in seconds with a floor of 2, e.g. "1" becomes 2, giving at least
			// 2000 ms between tests.
			int activeTestInterval = Integer.parseInt(ACTIVETEST_INTERVAL);
			if (activeTestInterval <= 2) {
				activeTestInterval = 2; // 时间间隔最小为2秒

			}
			// m_activeTestTime starts at 0, so the first call after start always sends.
			if (System.currentTimeMillis() - m_activeTestTime >= activeTestInterval * 1000) {
				m_activeTestTime = System.currentTimeMillis();

				ACTIVETEST activeTest = new ACTIVETEST();
				bb = activeTest.getNextActiveTest();

				int nbytes = channel.write(bb);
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
