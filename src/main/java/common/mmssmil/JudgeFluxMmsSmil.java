package common.mmssmil;

import common.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * to judge the flux of system according to the amount of the mms received.
 * 
 */
public class JudgeFluxMmsSmil {
	public static Logger logger = Logger.getLogger(JudgeFluxMmsSmil.class);
	private static Config config = Config.getInstance();
	private static JudgeFluxMmsSmil instance = new JudgeFluxMmsSmil();

	private int fluxNum = 0;
	private int standardFlux; // 以秒为单位。
	private String oldTime = "";

	public static JudgeFluxMmsSmil getInstance() {
		return instance;
	}

	public JudgeFluxMmsSmil() {
		SimpleDateFormat sdf = new SimpleDateFormat("mmss");
		// new Date()取当前时间
		oldTime = sdf.format(new Date()); // 初始化时间值（分和秒）
		// Integer.parseInt throws NumberFormatException here if the configured flux is not a
		// number.
		standardFlux = Integer.parseInt(config.getFluxNum()); // 取得一个流量极限值
	}

	/**
	 * Limits calls per wall-clock second by comparing "mmss" strings. The first call in a new
	 * second resets the count and passes uncounted. For example, with a limit of 5, five calls
	 * pass per second and the rest are refused.
	 */
	public boolean judge() { // 判断流量
		SimpleDateFormat sdf = new SimpleDateFormat("mmss");
		// 得到当前时间值
		String newTime = sdf.format(new Date());
		if (oldTime.equals(newTime)) { // 同一时间段
			fluxNum++;
			if (fluxNum < standardFlux) { // 流量在极限值之下
				logger.debug("the flux is below.");
				return true;
			} else {
				// 流量超过极限值
				logger.debug("the flux is over.");
				return false;
			}
		} else {
			// 不是同一时间间段
			oldTime = newTime; // 更新时间值
			fluxNum = 0; // 更新流量值
			logger.debug("refurbish time and fluxNum.");
			return true;
		}
	}
}
