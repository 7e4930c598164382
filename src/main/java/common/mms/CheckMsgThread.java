/*
 * Runs a background loop that finds saved MMS submits whose send time is older than overTime, then
 * either puts them back in the send pool or removes them from the queue. The scan holds the
 * queue's lock and only records a decision per sequence number in sequCollect; the decisions are
 * carried out after the lock is released. A pass is triggered by the shared startCheckMsg flag or
 * when a third of overTime has passed since the last pass, and the loop ends once the power flag
 * leaves 0.
 */
package common.mms;

import common.ComFun;
import common.Config;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import message.mms.MmsSUBMIT;

import org.apache.log4j.Logger;

public class CheckMsgThread extends Thread {
	private static Logger logger = Logger.getLogger(CheckMsgThread.class);

	private Queue queue = Queue.getInstance();
	private static Config config = Config.getInstance();
	private static int overTime = Integer.parseInt(config.getOvertime());// 超时时间，单位毫秒
	private static int startCheckMsg = Integer.parseInt(config
			.getStartCheckMsg());// 队列中存在的消息数大于等于StartCheckMsg是开始检查消息

	private int resend_Count = Integer.parseInt(config.getResend_Count());// 消息重发的最大次数

	private MmsPowerFlag powerFlag = MmsPowerFlag.getInstance();
	private int containCount = Integer.parseInt(config.getDefault_poolNum());
	/**
	 * Filled only during the locked scan and emptied after its decisions are applied, so no
	 * decision leaks into the next pass.
	 */
	private HashMap sequCollect = new HashMap(); // 序列号 -> 1 重发，0 移除
	private Calendar startTime = Calendar.getInstance();

	public void run() {
		while (powerFlag.getFlag() == 0) {
			try {
				long timeLen = Calendar.getInstance().getTimeInMillis() - startTime.getTimeInMillis();
				// With overTime 30000 ms, a pass runs about every 10000 ms even when the flag is
				// 0; otherwise the thread polls once a second.
				if (powerFlag.getStartCheckMsg() == 1 || timeLen > overTime
						/ 3) {// 启动检测线程
					logger.debug("***********MMS Queue size was:"
							+ queue.getSubmitSavePoolSize()
							+ "************");
					synchronized (queue) {
						logger
								.debug("*************start check msg while****************");
						Iterator it = queue.getHashMap().keySet().iterator();
						while (it.hasNext()) {
							MmsSUBMIT mtSave = new MmsSUBMIT();

							Integer sequencel = (Integer) it.next();
							mtSave = queue.getSubmitSave(sequencel);
							logger.debug("the MMS sequencel was:" + sequencel);
							// Only entries more than overTime ms past their send time are touched;
							// younger ones stay queued unchanged.
							if ((Calendar.getInstance().getTimeInMillis() - mtSave
									.getSendTime().getTimeInMillis()) > overTime) {
								// With resend_Count 3, a message is resent after timeouts while
								// resendTimes is 0, 1 or 2; the fourth timeout marks it for
								// removal.
								if (mtSave.resendTimes < resend_Count) {
									sequCollect.put(new Integer(
											mtSave.head.getSeqno()),
											new Integer(1));
								} else {
									sequCollect.put(new Integer(
											mtSave.head.getSeqno()),
											new Integer(0));
								}
							}
						}
						logger
								.debug("******************stop check msg while********************");
					}
					// Runs outside the lock, so an entry may already be gone; getAndMoveSubmitSave
					// then gives null and nothing is resent.
					Iterator it = sequCollect.keySet().iterator();
					while (it.hasNext()) {
						MmsSUBMIT mt = new MmsSUBMIT();
						Integer sequencel = (Integer) it.next();
						Integer flag = (Integer) sequCollect.get(sequencel);
						if (flag.intValue() == 1) {
							mt = queue.getAndMoveSubmitSave(sequencel);
							if (mt != null) {
								// The count rises before requeueing so the next timeout compares
								// against the new value.
								mt.resendTimes += 1;
								MmsPool.getInstance().addSUBMIT(mt);
							}
						} else {
							queue.haveAndmoveMsgid(sequencel);
						}
					}
					sequCollect.clear();
					// 检测标志位是否可以停止
					if (queue.getSubmitSavePoolSize() < startCheckMsg) {
						powerFlag.setStartCheckMsg(0);
					} else {
						powerFlag.setStartCheckMsg(1);
					}
					// Restarts the interval so the overTime/3 wait counts from the end of this
					// pass.
					startTime = Calendar.getInstance();
				} else {
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
