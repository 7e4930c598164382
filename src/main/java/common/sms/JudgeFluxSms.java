/*
 * Rate limiter for outgoing messages that counts calls within one clock second, which it
 * identifies by the minute-and-second text.
 */
package common.sms;

import common.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 负责发送短信的流量控制的判断
 */
public class JudgeFluxSms {
	public static Logger logger = Logger
	.getLogger(JudgeFluxSms.class);
	
	private static Config config = Config.getInstance();
	private static JudgeFluxSms instance = new JudgeFluxSms();
	
	private int fluxNum = 0; //累计发送短信数
	private int standardFlux ;   //允许发送短信数限制
	private String oldTime = "";
	
	public static JudgeFluxSms getInstance(){
		return instance;
	}
		
	public JudgeFluxSms(){
		SimpleDateFormat sdf = new SimpleDateFormat("mmss");
	    oldTime = sdf.format(new Date());
		
		this.standardFlux = Integer.parseInt(config.getFluxNum());
	}
	
	/**
	 * Returns true while the count in the current second stays below the configured limit. For
	 * example, with a limit of 3, the first call in a second resets the count and passes, the next
	 * two pass at counts 1 and 2, and the fourth fails.
	 */
	public boolean judge(){
		SimpleDateFormat sdf = new SimpleDateFormat("mmss");
	    String newTime = sdf.format(new Date());
	    if(oldTime.equals(newTime)){
	    	fluxNum++;
	    	if(fluxNum < standardFlux){
	    		logger.debug("the flux is below.");
	    		return true;
	    	}
	    	else{
	    		logger.debug("the flux is over.");
	    		return false;
	    	}
	    		
	    }
	    else{ //进入新的一秒，重新计数
	    	oldTime = newTime;
	    	fluxNum = 0;
	    	logger.debug("refurbish time and fluxNum.");
	    	return true;
	    }
	}
}
