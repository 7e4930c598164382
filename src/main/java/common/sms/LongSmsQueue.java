/*
 * Holds incoming message segments under a key built from the sender and the header bytes. All
 * access is synchronized on the single instance, so CheckLongSmsThread can lock it while copying.
 */
package common.sms;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import message.sms.DELIVER;

public class LongSmsQueue {

	private static LongSmsQueue instance = new LongSmsQueue();

	private HashMap map = new HashMap();

	protected static LongSmsQueue getInstance() {
		return instance;
	}

	protected synchronized HashMap getQueue() {
	return map;
	}

	protected synchronized void addMsg(DELIVER dev) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

		String reciveTime = df.format(new Date());

		dev.setAriveTime(reciveTime);
		byte[] b = dev.getLongHead();
		String phoneNo = dev.getSrcID();

		String key = phoneNo;
	      // A header that starts with 5 adds six bytes to the key, and any other header adds
	      // seven; each byte is appended as signed decimal text.
	      if(5 == b[0]){
	    	 key = key + b[0] + b[1] + b[2]+ b[3] + b[4] + b[5];
	      }else{
	    	  key = key + b[0] + b[1] + b[2]+ b[3] + b[4] + b[5] + b[6];
	      }
				dev.setLongSmsId(key);
				map.put(key, dev);
	}

	protected synchronized DELIVER getLongMsg(Object sequence) {
		DELIVER longSms = (DELIVER) map.get(sequence);
		return longSms;
	}

	/**
	 * Returns the removed segment, or null when no segment has that key.
	 */
	protected synchronized DELIVER delLongMsg(Object sequence) {
		DELIVER longSms = (DELIVER) map.get(sequence);
		if (longSms != null)
			map.remove(sequence);
		return longSms;
	}
	
	protected synchronized int getPoolSize() {
		return map.size();
	}
	
	protected synchronized void addMsg(String key,DELIVER msg){
		map.put(key, msg);
	}

}
