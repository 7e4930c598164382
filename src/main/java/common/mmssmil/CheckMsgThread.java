/*
 * Background thread that, while the MmsSmilPowerFlag flag is 0, scans the queue of submitted MMS
 * still waiting for a response and handles those sent more than overtime ms ago. A scan runs when
 * the startCheckMsg flag is 1 or when more than a third of overtime has passed since the last
 * scan; otherwise the loop sleeps 1 s. Expired entries are first marked in sequCollect while the
 * queue lock is held, then handled outside it. A marked entry is either resent through MmsSmilPool
 * with resendTimes raised, or dropped once resend_Count is reached.
 */
package common.mmssmil;

import common.ComFun;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

import message.mmssmil.MmsSmilSUBMIT;

import org.apache.log4j.Logger;

public class CheckMsgThread extends Thread {
	private static Logger logger = Logger.getLogger(CheckMsgThread.class);

	private Queue queue = Queue.getInstance();

	private static ResourceBundle pro = ResourceBundle.getBundle("thirdparty");

	private static int overTime = Integer.parseInt(pro.getString("overtime"));

	private static int startCheckMsg = Integer.parseInt(pro.getString("startCheckMsg"));
	private int resend_Count = Integer.parseInt(pro.getString("resend_Count"));
	private MmsSmilPowerFlag powerFlag = MmsSmilPowerFlag.getInstance();
	// SMS等待队列的缺省被拆分的包的个数。
	private int containCount = Integer.parseInt(pro.getString("default_poolNum"));
	// 存储需要删除的MMS的sequencel，0：为不再发送，要从queue中移除的；
	// 1：为要进行重发的
	private HashMap sequCollect = new HashMap();

	// 记录开始检查超时等待队列的起始时间，每次检查完后重新设定。
	private Calendar startTime = Calendar.getInstance();

	public void run() {
		while (powerFlag.getFlag() == 0) {
			try {
				// 每次,检查完等待队列以后开始处理时间的初始化。
				long timeLen = Calendar.getInstance().getTimeInMillis() - startTime.getTimeInMillis();
				// With overtime 30000, a scan runs once more than 10000 ms have passed, checked in
				// steps of about 1 s.
				if (powerFlag.getStartCheckMsg() == 1 || timeLen > overTime / 3) {
					logger.debug("***********MMS Queue size was:" + queue.getSubmitSavePoolSize() + "************");
					// 检查等待队列。
					// MMS暂用超时时间的三分之一为检查一次等待队列的时间间隔
					// 临时的MMS等待队列，将请求移到此对列中，并从等待对列中删除将缩小锁的范围。
					synchronized (queue) {
						logger.debug("*************start check msg while****************");
						Iterator it = queue.getHashMap().keySet().iterator();
						while (it.hasNext()) {
							MmsSmilSUBMIT mtSave = new MmsSmilSUBMIT();
							Integer sequencel = (Integer) it.next();
							mtSave = queue.getSubmitSave(sequencel);
							logger.debug("the MMS sequencel was:" + sequencel);
							if (Calendar.getInstance().getTimeInMillis() - mtSave.getSendTime().getTimeInMillis() > overTime) { // 重发要小于resend_Count次
								// With resend_Count 3, entries with resendTimes 0, 1 or 2 are
								// marked 1 for resend; at 3 they are marked 0 and dropped from the
								// queue.
								if (mtSave.resendTimes < resend_Count) {
									sequCollect.put(new Integer(mtSave.head.getSeqno()), new Integer(1));
								} else {
									sequCollect.put(new Integer(mtSave.head.getSeqno()), new Integer(0));
								}
							}
						}
						logger.debug("******************stop check msg while********************");
					}
					Iterator it = sequCollect.keySet().iterator();
					while (it.hasNext()) {
						MmsSmilSUBMIT mt = new MmsSmilSUBMIT();
						Integer sequencel = (Integer) it.next();
						Integer flag = (Integer) sequCollect.get(sequencel);
						if (flag.intValue() == 1) {
							// A null result is skipped, so nothing is resent for that sequence
							// number.
							mt = queue.getAndMoveSubmitSave(sequencel); // 在取出来的同时从Queue中移除了这个MMS
							if (mt != null) {
								mt.resendTimes++; // 一次重发
								MmsSmilPool.getInstance().addSUBMIT(mt);
							}
						} else { // 重发超过最大设置次数，从等待队列中删除
							queue.haveAndmoveMsgid(sequencel);
						}
					}
					// Cleared so the marks from this scan are not applied again on the next one.
					sequCollect.clear();
					// If the queue still holds at least startCheckMsg entries, the flag is set to
					// 1 so the next loop scans at once instead of waiting a third of overtime.
					if (queue.getSubmitSavePoolSize() < startCheckMsg) {
						powerFlag.setStartCheckMsg(0);
					} else {
						powerFlag.setStartCheckMsg(1);
					}
					// 把初始时间优化每次检完后从新设定初始时间，以便从新计算下次检查的等待时间不会积累。
					startTime = Calendar.getInstance();
				} else {
					// 单位是ms
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
