/*
 * Throttles sending per second by counting judge calls against the configured flux number, keyed
 * on a minute-second time string; the shared instance counts calls from all threads without
 * synchronization.
 */
package common.mms;

import common.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class JudgeFluxMms {
	 public static Logger logger=Logger.getLogger(JudgeFluxMms.class);
		private static Config config=Config.getInstance();
		private static JudgeFluxMms instance=new JudgeFluxMms();
		private int fluxNum=0;//当前时间单位内的发送计数
		private int standardFlux;//标准发送流量
		private String oldTime="";
		
		public static JudgeFluxMms getInstance(){
			return instance;
		}
		
		public JudgeFluxMms(){
			SimpleDateFormat sdf = new SimpleDateFormat("mmss");
			oldTime=sdf.format(new Date());
			standardFlux=Integer.parseInt(config.getFluxNum());
		}
		
	/**
	 * With standardFlux 5, the first call in a new second resets the count and returns true, then
	 * counts 1 to 4 return true and 5 onward return false, so five sends per second.
	 */
	public boolean judge(){
		SimpleDateFormat sdf = new SimpleDateFormat("mmss");
		String newTime=sdf.format(new Date());
		//以分秒作为限定单位 （即1秒内发送的消息数目）
		if(oldTime.equals(newTime)){
			fluxNum++;
			if(fluxNum < standardFlux){
				//不大于发送流量标准
				logger.debug("the flux is below.");
				return true;//发送消息
			}else{
				//大于发送流量标准
				logger.debug("the flux is over.");
				return false;//不发送消息
			}
		}else{
			// The key has only minutes and seconds, so the check only notices that the second has
			// changed.
			oldTime=newTime;
			fluxNum=0;
			logger.debug("refurbish time and fluxNum.");
			return true;
		}
		
	}

}
