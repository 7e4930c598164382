/*
 * Process-wide set of int flags shared by the worker threads. Only flag is volatile; the others
 * are plain fields that are read and written across threads.
 */
package common.sms;

import org.apache.log4j.Logger;

/**
 * flag用来标识程序的走向
 * flag= 0：表示运行状态
 */
public class PowerFlag {

	private static PowerFlag instance = new PowerFlag();

	private static Logger logger = Logger.getLogger(PowerFlag.class);
	
	//表示程序启动或停止信号
	private volatile int flag;
	
	//表示短信发生异常
	private int exceptionFlag ;
	
	//表示连接是否到服务器， flag= 0表示正常
	//程序刚刚启动时，值为1
	private int connFlag = 1; 
	
	//流量控制的标识
	private int fluxTail ; 
	
	//表示是否启动对超时短信的检查
	private int startCheckMsg;

	public static PowerFlag getInstance() {
		return instance;
	}

	/**
	 * CheckMsgThread and Connect.getConn keep looping only while this is 0.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}
	
	public void setExceptionFlag(int flag) {
		this.exceptionFlag = flag;
	}

	public int getExceptionFlag() {
		return exceptionFlag;
	}

	public int getConnFlag() {
		return connFlag;
	}

	/**
	 * Connect.getConn sets this to 0 after a successful bind.
	 */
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

	/**
	 * CheckMsgThread sets this to 1 when its save pool stays large, so that it scans again without
	 * waiting.
	 */
	public void setStartCheckMsg(int startCheckMsg) {
		this.startCheckMsg = startCheckMsg;
	}

	
}
