/*
 * Flow-control thread that drains the send-time records in WapPushPool and counts how many fall in
 * the second just before now. When that count exceeds default_fluxTail, it raises the fluxTail
 * flag, sleeps default_fluxSleep milliseconds and discards all pending records, then lowers the
 * flag again.
 */
package common.wappush;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ResourceBundle;

import message.TimeContainer;

/**
 * 流控线程
 */
public class FluxTailThread extends Thread {
	private static ResourceBundle pro = ResourceBundle.getBundle("thirdparty");	
	private int fluxTail = Integer.parseInt(pro.getString("default_fluxTail"));
	private long fluxSleep = Long.parseLong(pro.getString("default_fluxSleep"));
	private WapPushPool wapPushPool;
	
	
	public FluxTailThread(){
		wapPushPool = WapPushPool.getInstance();
	}
	
	public void run() {
		
		WapPushPool wapPushPool = WapPushPool.getInstance();
		WapPushPowerFlag wapPushPowerFlag = WapPushPowerFlag.getInstance();
		while(wapPushPowerFlag.getFlag() == 0) {
			TimeContainer tc;
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
			Calendar temp = Calendar.getInstance();
			// The reference second is one second ago, so records from the current, still open
			// second are not counted yet.
			temp.add(Calendar.SECOND, -1);
			int count = 0;
			while((tc = wapPushPool.removeTime()) != null) {
				// Records not after the reference instant are consumed; only those in the same
				// hh:mm:ss second are counted, and older ones are dropped uncounted.
				if(!temp.before(tc.getTimer())) {
					// 同一秒内超过流控上限则置流控标志并暂停
					if(sdf.format(temp.getTime()).equals(sdf.format(tc.getTimer().getTime()))) {
						count ++;
						// With default_fluxTail 10, for example, the 11th record in that second
						// triggers the pause; count resets on each outer pass.
						if(count > fluxTail) {
							try{
								wapPushPowerFlag.setFluxTail(1);
								Thread.sleep(fluxSleep);
								wapPushPool.setTimeZero();	
							}catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						wapPushPowerFlag.setFluxTail(0);
					}					
				}else{
					// A record newer than the reference second goes back at the tail of timePool,
					// and the drain stops for a second.
					wapPushPool.addTime(tc); // 未满一秒的记录放回，下次再计
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				}
			}
			try{
				sleep(5);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}//end run
	
}
