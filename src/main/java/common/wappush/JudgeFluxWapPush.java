/*
 * Per-second rate limiter: judge returns false once the calls made within the current wall-clock
 * second reach the configured fluxNum.
 */
package common.wappush;

import common.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 流控的类
 */
public class JudgeFluxWapPush {
	public static Logger logger = Logger.getLogger(JudgeFluxWapPush.class);	
	private static Config config = Config.getInstance();
	private static JudgeFluxWapPush instance = new JudgeFluxWapPush();
	/** 内部属性*/
	private int fluxNum = 0;
	private int standardFlux; // 每秒限制的数目
	private String oldTime = ""; // 起始的秒

	public static JudgeFluxWapPush getInstance() {
		return instance;
	}
	
	/**
	 * 初始化属性为当前秒
	 */
	public JudgeFluxWapPush(){
		SimpleDateFormat sdf = new SimpleDateFormat("mmss");
		oldTime = sdf.format(new Date()); // 起始的秒
		standardFlux = Integer.parseInt(config.getFluxNum());
	}

	/**
	 * The first call in a new second resets the counter without counting itself, so with fluxNum 3
	 * that call and the next two return true and the fourth returns false. Seconds are compared as
	 * minute-second text, so a call exactly an hour after the last one counts as the same second.
	 */
	public boolean judge() {

		SimpleDateFormat sdf = new SimpleDateFormat("mmss");
		String newTime = sdf.format(new Date());

		if (oldTime.equals(newTime)) { //仍在同一秒中
			fluxNum++;
			if (fluxNum < standardFlux) {
				logger.debug("the flux is below.");
				return true;
			}
			logger.debug("the flux is over.");
			return false;
		}
		oldTime = newTime;
		fluxNum = 0;
		logger.debug("refurbish time and fluxNum.");
		return true;
	}
}
