/*
 * Singleton holding integer switches shared by the push threads. flag keeps CheckMsgThread,
 * FluxTailThread and Connect.getConn looping while it is 0, and connFlag drops to 0 after a
 * successful bind. fluxTail is raised during a flow-control pause, and startCheckMsg tells
 * CheckMsgThread to scan at once.
 */
package common.wappush;

import org.apache.log4j.Logger;

/**
 * 
 *控制模块的启动和终止的标志
 */
public class WapPushPowerFlag {
	private static WapPushPowerFlag instance = new WapPushPowerFlag();
	private static Logger logger = Logger.getLogger(WapPushPowerFlag.class);

	/**
	 * Volatile, so a stop written by one thread is seen by every loop that polls it; the other
	 * fields are plain ints.
	 */
	private volatile int flag = 0;
	private int exceptionFlag = 0;
	private int connFlag = 1; // 1,表示未连接;0,表示已经连接成功
	private int fluxTail = 0; // 1,表示流控;0,表示非流控
	private int startCheckMsg = 0;//信息的检测的标志 1,表示启动检测功能;0,表示不启动

	public static WapPushPowerFlag getInstance() {
		return instance;
	}
	
	// 设置模块启动和终止的标志
	public void setFlag(int flag) {
		this.flag  = flag;
	}
	
	public int getFlag() {
		return flag;
	}
	
	// 设置模块异常启动的标志
	public void setExceptionFlag(int flag) {
		this.exceptionFlag  = flag;
	}
	
	public int getExceptionFlag() {
		return exceptionFlag;
	}

	public int getConnFlag() {
		return connFlag;
	}

	public void setConnFlag(int connFlag) {
		this.connFlag = connFlag;
	}

	public int getFluxTail() {
		return fluxTail;
	}

	public void setFluxTail(int fluxTail) {
		this.fluxTail = fluxTail;
	}

	public int getStartCheckMsg() {
		return startCheckMsg;
	}

	public void setStartCheckMsg(int startCheckMsg) {
		this.startCheckMsg = startCheckMsg;
	}	
}
