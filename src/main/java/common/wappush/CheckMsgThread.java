/*
 * Periodically scans the saved-submit queue for messages whose send time is older than the
 * overtime limit. Each such message is either put back into WapPushPool for another send or
 * removed once its resends are used up. The scan runs under the queue's lock and only marks
 * sequence numbers in sequCollect. The requeue or removal happens afterwards, and the thread then
 * sets WapPushPowerFlag to say whether the next pass should start at once.
 */
package common.wappush;

import common.ComFun;
import common.Config;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import message.wappush.WapPushSUBMIT;

import org.apache.log4j.Logger;

public class CheckMsgThread extends Thread {
	private static Logger logger = Logger.getLogger(CheckMsgThread.class);	
	private Queue queue;
	private static Config config = Config.getInstance();
	/**
	 * Compared against millisecond differences, so it is read as milliseconds; a pass also starts
	 * once a third of it has passed, e.g. 60000 gives a scan about every 20000 ms while the start
	 * flag is off.
	 */
	private static int overTime = Integer.parseInt(config.getOvertime());
	private static int startCheckMsg = Integer.parseInt(config.getStartCheckMsg());
	/**
	 * Maximum number of resends; it is compared with the message's MsgID, which this thread
	 * increments on every resend.
	 */
	private int resend_Count = Integer.parseInt(config.getResend_Count());
	private WapPushPowerFlag powerFlag = WapPushPowerFlag.getInstance();
	private int containCount = Integer.parseInt(config.getDefault_poolNum());
	/**
	 * Filled during the locked scan and emptied after each pass: the key is the header seqno, and
	 * the value 1 means resend while 0 means remove.
	 */
	private HashMap sequCollect; // 需要处理的消息集合

	private Calendar startTime; // 上次执行检测超时的全部消息的时间
	
	public CheckMsgThread() {
		queue = Queue.getInstance();
		sequCollect = new HashMap();
		startTime = Calendar.getInstance();
	}
	
	public void run() {
		
		// Exits only when the shared power flag leaves 0; any exception in a pass is printed and
		// the loop goes on.
		while(powerFlag.getFlag() == 0){ // 表示可以执行
			try{
				/** 检测标志已启动或距上次检测超过超时时间的1/3时,执行一次取超时的全部消息*/
				long timeLen = (Calendar.getInstance().getTimeInMillis()) - (startTime.getTimeInMillis());
				if(powerFlag.getStartCheckMsg() == 1 || timeLen > overTime/(long)3){
					logger.debug("***********WapPush Queue size was:" + queue.getSubmitSavePoolSize() + "************");
					synchronized(queue) { // 锁住队列开始超时检测
						logger.debug("*************start check msg while****************");
						WapPushSUBMIT mtSave;
						Integer sequencel;
						for(Iterator i = queue.getHashMap().keySet().iterator();i.hasNext();) {
							mtSave = new WapPushSUBMIT();
							sequencel = (Integer)i.next();
							mtSave = queue.getSubmitSave(sequencel);
							logger.debug("the WapPush sequencel was:" + sequencel);
							// 超时的消息进行补发的处理
							if((Calendar.getInstance().getTimeInMillis() - mtSave.getSendTime().getTimeInMillis()) > overTime) { 
								// 在队列中的保存的MSGID小于补发次数的标记为补发,否则标记为移除
								if(mtSave.inData.MsgID < resend_Count)
									sequCollect.put(new Integer(mtSave.head.getSeqno()), new Integer(1));
								else
									sequCollect.put(new Integer(mtSave.head.getSeqno()), new Integer(0));
							}
						}
						logger.debug("******************stop check msg while********************");
					} // end synchronized,解锁
				} else {
					// Neither trigger holds, so the thread polls once a second without touching
					// the queue or startTime.
					Thread.sleep(1000);
					continue;
				}  // end if
				
				// 在Map里的消息在队列中查找，并补发或移除
				for(Iterator j = sequCollect.keySet().iterator();j.hasNext();) {
					WapPushSUBMIT mt = new WapPushSUBMIT();
					Integer sequencel = (Integer)j.next();
					Integer flag = (Integer)sequCollect.get(sequencel);
					if(flag.intValue() == 1){
						// The entry may have left the queue since the locked scan, so a null
						// result is skipped.
						mt = queue.getAndMoveSubmitSave(sequencel);
						if(mt != null) {
							// Bumping this counter is what makes a later scan mark the message for
							// removal after resend_Count resends.
							mt.inData.MsgID++;
							WapPushPool.getInstance().addSUBMIT(mt);
						}
					}
					else queue.haveAndmoveMsgid(sequencel);
				}
				sequCollect.clear();
				
				// A backlog at or above the threshold keeps the start flag on, so the next loop
				// scans at once instead of waiting a third of overTime.
				if(queue.getSubmitSavePoolSize() < startCheckMsg)
				powerFlag.setStartCheckMsg(0);
				else powerFlag.setStartCheckMsg(1);
				startTime = Calendar.getInstance(); // 对于新开始的超时检测要记录时间
			} catch(Exception e) {
				e.printStackTrace();
			}
		} // end outside while
	} // end run
	
}
