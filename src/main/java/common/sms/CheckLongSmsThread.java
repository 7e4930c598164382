/*
 * Reassembles multipart incoming messages held in LongSmsQueue and passes each finished one to
 * SmsPool's deliver pool. Each pass copies the queue while holding its lock, then works on the
 * copy so that segments can be removed through delLongMsg during the iteration. Passes repeat
 * every connLongSmsSleep seconds, and an exception pauses the loop for ten seconds.
 */
package common.sms;

import common.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import message.sms.DELIVER;

import org.apache.log4j.Logger;

/**
 * 负责把未到长短信重组到接收消息池中
 */
public class CheckLongSmsThread extends Thread {
	private static Logger logger = Logger.getLogger(CheckLongSmsThread.class);

	private static LongSmsQueue queue = LongSmsQueue.getInstance();

	private static SmsPool smsPool = SmsPool.getInstance();

	private static Config config = Config.getInstance();

	/**
	 * Snapshot of the queue for one pass, keyed by long message id and rebuilt at the start of
	 * each pass.
	 */
	private HashMap tempMap;
	
	public void run() {
		while (true) {
			try {
				tempMap = new HashMap();
				synchronized (queue) {
					logger.debug("*************start connect longSms ****************");
					Iterator it = queue.getQueue().values().iterator();
					while (it.hasNext()) {
						DELIVER msg = (DELIVER) it.next();
						tempMap.put(msg.getLongSmsId(), msg);
					}
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
				Iterator it = tempMap.values().iterator();
				while (it.hasNext()) {
					DELIVER msg = (DELIVER) it.next();
					// The arrival time comes from LongSmsQueue.addMsg in this same pattern; a
					// parse failure lands in the catch and its ten-second pause.
					Date d = sdf.parse(msg.getAriveTime());
					Calendar c = Calendar.getInstance();
					c.setTime(d);
					if (System.currentTimeMillis() - c.getTimeInMillis()> (1000 * Integer.parseInt(config.getConnLongSmsSleep()))) {
						// Only segment 1 drives assembly. Other segments wait for it, or are
						// dropped once they are 60 seconds past the limit, e.g. at 90 seconds with
						// a 30-second setting.
						if (msg.getMsgNum() != 1) {
							if (System.currentTimeMillis() - c.getTimeInMillis() > 1000 
									* (Integer.parseInt(config.getConnLongSmsSleep()) + 60)) {
								queue.delLongMsg(msg.getLongSmsId());

							}
							continue;
						}
						if (System.currentTimeMillis() - c.getTimeInMillis() < 1000
						 * Integer.parseInt(config.getConnLongSmsSleep())) {
							continue;
						}
						
						// The first segment is removed before its siblings are collected, so a
						// later pass cannot assemble it a second time.
						queue.delLongMsg(msg.getLongSmsId());
						byte[] b = msg.getLongHead();
						
						String phoneNo = msg.getSrcID();
						String msgContent = msg.getMsgContent();
						// 按序号取出后续分段并拼接内容，缺失的分段以提示文字代替
						if(3 == b[2]){
							int totalNum = b[4];
							for(int i = 2; i <= totalNum;i++){
								// Part i's key repeats the key built in LongSmsQueue.addMsg: the
								// phone, the header bytes as decimal text, then i. For example,
								// phone 100 with bytes 5,0,3,17,3 gives 10050317 followed by 32
								// and then 33.
								String key = phoneNo + b[0] + b[1] + b[2] + b[3]
									+ b[4] + i;
								DELIVER temp = queue.delLongMsg(key);
								if(temp != null){
									msgContent += temp.getMsgContent();
								}else{
									msgContent += "（短信丢失）";
								}
							}
						}
						else{
							int totalNum = b[5];
							for(int i = 2; i <= totalNum;i++){
								String key = phoneNo + b[0] + b[1] + b[2] + b[3]
									+ b[4] + b[5] + i;
								DELIVER temp = queue.delLongMsg(key);
								if(temp != null){
									msgContent += temp.getMsgContent();
								}else{
									msgContent += "（短信丢失）";
								}
							}
						}
						msg.setMsgContent(msgContent);
						smsPool.addDELIVER(msg);

					}
				}
				tempMap = null;
				Thread.sleep(1000 * Integer.parseInt(config.getConnLongSmsSleep()));
			} catch (Exception e) {
				logger.error(this, e);
				try {
					Thread.sleep(10000);
				} catch (Exception e1) {
					logger.error(this, e);
				}
			}

		}

	}
}
