/*
 * Resends outgoing messages that got no answer within the configured overtime in milliseconds.
 * While the power flag stays 0, a scan runs whenever the previous pass asked for one or a third of
 * overtime has passed since the last scan; otherwise the thread sleeps one second. The scan marks
 * stale entries of SmsPool's save pool while holding the pool lock. Then, outside the lock, it
 * requeues marked entries for sending and removes those that have used up their resends.
 */
package common.sms;

import common.ComFun;
import common.Config;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import message.sms.SUBMIT;

import org.apache.log4j.Logger;

/**
 * 负责重新发送没有接受到的信息
 */
public class CheckMsgThread extends java.lang.Thread {
	private static Logger logger = Logger.getLogger(CheckMsgThread.class);

	private SmsPool queue = SmsPool.getInstance();

	private static Config config = Config.getInstance();

	private static int overTime = Integer.parseInt(config.getOvertime());
	private static int startCheckMsg = Integer.parseInt(config.getStartCheckMsg());

	private int resend_Count = Integer.parseInt(config.getResend_Count());

	private PowerFlag powerFlag = PowerFlag.getInstance();
	
	private int containCount = Integer.parseInt(config.getDefault_poolNum());
	
	/**
	 * Maps each header seqno to 1 for resend or 0 for give-up; the scan fills it and it is cleared
	 * after each pass.
	 */
	private HashMap sequCollect = new HashMap();
	private Calendar startTime = Calendar.getInstance();

	

	public CheckMsgThread() {		

	}

	public void run() {
		while (powerFlag.getFlag() == 0) {
			try {
				// For example, an overtime of 60000 gives a scan every 20 seconds unless the start
				// flag is set.
				long timeLen =  Calendar.getInstance().getTimeInMillis() - startTime.getTimeInMillis();
				if(powerFlag.getStartCheckMsg() == 1 || timeLen > overTime/3){			
					logger.debug("***********Queue size was:" + queue.getSubmitSavePoolSize() + "************"); 
					synchronized (queue) {
						logger.debug("*************start check msg while****************");
	
						Iterator it = queue.getSubmitSavePool().keySet().iterator();
						while (it.hasNext()) {
	
							SUBMIT mtSave = new SUBMIT();
							Integer sequencel = (Integer) it.next();
							mtSave = queue.getSubmitSave(sequencel);
							logger.debug("the sms sequencel was:" + sequencel);				
	
							if (Calendar.getInstance().getTimeInMillis()
									- mtSave.getSendTime().getTimeInMillis() > overTime) {
	
								// inData.MsgId serves as the resend counter: the entry is requeued
								// while the counter is below resend_Count, and it is raised by one
								// each time.
								if (mtSave.inData.MsgId < resend_Count) {										
									sequCollect.put(new Integer(mtSave.head.getSeqno()),new Integer(1));
								} 
								else{
									sequCollect.put(new Integer(mtSave.head.getSeqno()),new Integer(0));
								}
							}					
	
						}
	
						logger.debug("******************stop check msg while********************");
	
					}
					Iterator it = sequCollect.keySet().iterator();
					while(it.hasNext()){
						SUBMIT mt = new SUBMIT();
						Integer sequencel = (Integer) it.next();
						Integer flag = (Integer)sequCollect.get(sequencel);
						if(flag.intValue() == 1){
							// The entry is taken out of the save pool and put back on the send
							// queue. Lookups here use the header seqno, so they match save-pool
							// entries stored under that number.
							mt = queue.getAndMoveSubmitSave(sequencel);
							if (mt != null) {
								mt.inData.MsgId++;
								queue.addSUBMIT(mt);
							}
								
						}else{
							queue.haveAndmoveMsgid(sequencel);
						}
					}
					sequCollect.clear();
					// A pool that still holds startCheckMsg or more entries sets the flag, so the
					// next pass skips the overtime/3 wait.
					if(queue.getSubmitSavePoolSize() < startCheckMsg ){
						powerFlag.setStartCheckMsg(0);
					}
					else{
						powerFlag.setStartCheckMsg(1);
					}
					startTime = Calendar.getInstance();					
				}	
				else{
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				e.printStackTrace();				
				}
			}
			
		}		

}
