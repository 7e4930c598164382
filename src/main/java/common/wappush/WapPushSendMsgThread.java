/*
 * Drives the outbound side of one WapPush connection slot, looping while the power flag is 0 and
 * acting on Connect.status for its thread id. Status 0 connects through getConn while holding the
 * Connect singleton's lock. Status 2 makes one pass that writes at most one queued submit, at most
 * one queued EXT reply and, when due, an active test. Status 3 closes the slot and sets the flag
 * to 1. Submits that are written are saved in Queue under their sequence number so
 * WapPushRecvMsgThread can match their responses, and a short write sets the status back to 0 so
 * the next pass reconnects.
 */
package common.wappush;

import common.ComFun;
import common.Config;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Calendar;

import message.ACTIVETEST;
import message.EXT;
import message.VBOSS;
import message.wappush.WapPushSUBMIT;

import org.apache.log4j.Logger;

public class WapPushSendMsgThread extends Thread {
	
	private static Logger logger = Logger
	.getLogger(WapPushSendMsgThread.class);
	private static Config config = Config.getInstance();
	/**
	 * Static, so each constructor overwrites the credentials for every instance.
	 */
	private static String USERNAME;
	private static String PASSWORD;
	
	private static String ACTIVETEST_INTERVAL = config.getACTIVETEST_INTERVAL();
	/**
	 * Count of saved submits above which the power flag's check-message mark is set to 1.
	 */
	private static int startCheckMsg = Integer.parseInt(config.getStartCheckMsg());
	
	private int threadID;
	private String ip;
	private int port;
	/**
	 * Time of the last active test in milliseconds; because it starts at 0, the first pass with
	 * status 2 sends one at once.
	 */
	private long m_activeTestTime;
	private Connect conn = Connect.getInstance();
	private WapPushPool msgPool = WapPushPool.getInstance();
	private WapPushPowerFlag powerFlag = WapPushPowerFlag.getInstance();
	private Queue queue = Queue.getInstance();
	
	public WapPushSendMsgThread(int threadID, String ip, int port, String userName, String passwd){
		this.threadID = threadID;
		this.ip = ip;
		this.port = port;
		WapPushSendMsgThread.USERNAME = userName;
		WapPushSendMsgThread.PASSWORD = passwd;
	}
	
	public void run(){
		SocketChannel channel = null;
		int containCount = Integer.parseInt(config.getDefault_poolNum());	//线程池中消息缓存池的最大值
		while (powerFlag.getFlag() == 0) {
			try {
				switch (Connect.status[this.threadID]) {
				case 0:
					synchronized (this.conn) {
						channel = conn.getConn(this.threadID, this.ip, this.port, USERNAME, PASSWORD);
					}
					break;
				case 1:
					Thread.sleep(30);
					break;
				case 2:
					logger.debug("***************WapPush start send Msg***************");
					this.sendMsg(channel, containCount);
					this.sendResp(channel);
					this.sendTestPack(channel);
					break;
				case 3:
					conn.closeConn(this.threadID);
					powerFlag.setFlag(1);
					break;
				}
			} catch (Exception e) {
				logger.error(this, e);
			}
		}
		if (powerFlag.getFlag() == 1) {
			logger.error("*************bind failure for WapPush's usename and passwd was wrong or by you stop.!!!!! *****");
		} else if (powerFlag.getFlag() == 2) {
			logger.debug("************WapPush stop conn***************");
			powerFlag.setConnFlag(1);
			Connect.status[this.threadID] = 0;
			conn.closeConn(this.threadID);
		}
	}
	
	/*
	 * sendMsg 发送消息：从Submit消息池的submitPool中取的消息sendmsg
	 * 根据消息确认池queue的大小决定是否限流
	 * 1.超过containCount时，标志位设置为1,即已限流，消息不放入确认池
	 * 2.超过startCheckMsg时，标志位设置为1，并将消息放入确认池queue::addSubmitSave中，等待resp
	 * 3.否则标志位设置为0,即不限流，并将消息放入确认池
	 */
	private void sendMsg(SocketChannel channel, int containCount) {
		try {
			WapPushSUBMIT mt = new WapPushSUBMIT();
			if ((mt = msgPool.removeSUBMIT()) != null) {
				// Optional pause in milliseconds before each submit; an empty value or "0" means
				// no pause.
				if (!"".equals(config.getDefault_submitSleep())) {
					if (!"0".equals(config.getDefault_submitSleep())) {
						sleep(Integer.parseInt(config.getDefault_submitSleep()));
					}
				}
				ByteBuffer bb = null;
				bb = mt.toByteBuffer();
				// Throttling depends on the count of saved submits. For example, with containCount
				// 1000 and startCheckMsg 800, a count of 900 saves the submit and marks 1, while
				// 1001 marks 1 and skips saving, so that submit's response is later only logged.
				// The submit is written in all three cases.
				if(queue.getSubmitSavePoolSize() > containCount){
					powerFlag.setStartCheckMsg(1);
				}
				else
				{
					if(queue.getSubmitSavePoolSize() > startCheckMsg)
					{
						powerFlag.setStartCheckMsg(1);
						mt.setSendTime(Calendar.getInstance());
						queue.addSubmitSave(new Integer(mt.head.getSeqno()),mt);
						logger.debug("submit was insert into submitSavePool.");
					}
					else
					{
						powerFlag.setStartCheckMsg(0);
						mt.setSendTime(Calendar.getInstance());
						queue.addSubmitSave(new Integer(mt.head.getSeqno()),mt);
						logger.debug("submit was insert into submitSavePool.");
					}
				}
				int nbytes = channel.write(bb);
				// Only a complete write counts as sent; a partial write resets the slot so it
				// reconnects.
				if (nbytes != bb.capacity()) {
					powerFlag.setConnFlag(1);
					Connect.status[this.threadID] = 0;
				} else {
					switch (mt.head.commandid) {
					case VBOSS.APP_SENDWAPPUSH:
						logger.debug(new StringBuilder(
								"WapPush submit success nbytes=")
								.append(nbytes).append(" ").append(
										mt).toString());
						break;
					default:
						break;
					}
				}
			} else {
				Thread.sleep(1*1000);
			}
		} catch (Exception e1) {
			logger.error(e1);
		}
		
	}
	
	/*
	 * sendResp 发送回应：如果消息池中的EXT存在元素就发送
	 */
	private void sendResp(SocketChannel channel) {
		ByteBuffer bb = null;
		try {
			EXT ext;
			// Sends one reply per pass, so replies wait behind the submit sent in the same pass.
			if ((ext = msgPool.removeEXT()) != null) {
				logger.debug("下行resp");
				bb = ext.getBb();
				int nbytes = channel.write(bb);
				if (nbytes != bb.capacity()) {
					logger.error("wapPush发送消息失败 ");
					powerFlag.setConnFlag(1);
					Connect.status[this.threadID] = 0;
				} else {
					logger.debug(ComFun.getCommandid(ext.head.commandid));
				}
			}
		} catch (IOException e) {
			logger.error(e);
		}
	}
	
	/*
	 * 按活动测试间隔发送ActiveTest包，保持链路有效
	 */
	private void sendTestPack(SocketChannel channel) {
		ByteBuffer bb = null;
		try {
			// 最小的活动测试间隔为2秒
			int activeTestInterval = Integer.parseInt(ACTIVETEST_INTERVAL);
			// For example, an interval of "1" is raised to 2, so tests go out at most every 2000
			// ms. A non-numeric value throws NumberFormatException, which is not caught here and
			// is logged by run.
			if (activeTestInterval <= 2) {
				activeTestInterval = 2;
			}
			// Checked once per pass, so the actual gap also includes the time taken by that pass's
			// submit and reply.
			if (System.currentTimeMillis() - m_activeTestTime >= activeTestInterval * 1000) {
				m_activeTestTime = System.currentTimeMillis();
				ACTIVETEST aCTIVETEST = new ACTIVETEST();
				bb = aCTIVETEST.getNextActiveTest();
				int nbytes = channel.write(bb);
				if (nbytes != bb.capacity()) {
					logger.debug("Send ActiveTest failure!");
					powerFlag.setConnFlag(1);
					Connect.status[this.threadID] = 0;
				} else {
					logger.debug("Send ActiveTest success.");
				}
			}
		} catch (IOException e) {
			logger.error(e);
		}
	}
}
