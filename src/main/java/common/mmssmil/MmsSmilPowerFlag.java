/*
 * Singleton of int flags shared by the MMS SMIL client threads. CheckMsgThread and Connect.getConn
 * loop only while flag is 0. getConn sets connFlag to 0 after a successful bind, and
 * CheckMsgThread sets startCheckMsg to 1 to force an immediate scan.
 */
package common.mmssmil;

import org.apache.log4j.Logger;

/**
 * 该类控制客户端的状态.
 * 记录客户端的标记
 * 	flag为0时表示正常 为1是表示退出
 * exceptionFlag为0时表示正常 为1时表示出现异常从新进行连接
 * connFlag:connFlag=0成功登录服务器connFlag=1初始状态
 *
 */
public class MmsSmilPowerFlag {

	private static MmsSmilPowerFlag instance = new MmsSmilPowerFlag();

	private static Logger logger = Logger.getLogger(MmsSmilPowerFlag.class);

	/**
	 * volatile, so a setFlag(1) made from another thread is seen by those loops and ends them; the
	 * other fields have no such guarantee.
	 */
	private volatile int flag = 0;

	private int exceptionFlag = 0;

	private int connFlag = 1;

	//短消息的缀数字
	private int fluxTail = 0;

	//短消息的最缀数字
	private int MaxAppendix = 0;
	
	/**
	 * Set to 1 or 0 by CheckMsgThread after each scan, depending on how full the waiting queue
	 * still is.
	 */
	private int startCheckMsg = 0;
	
	public static MmsSmilPowerFlag getInstance() {
		return instance;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	protected int getFlag() {
		return flag;
	}

	protected void setExceptionFlag(int flag) {
		exceptionFlag = flag;
	}
	
	protected int getExceptionFlag() {
		return exceptionFlag;
	}

	public int getConnFlag() {
		return connFlag;
	}

	protected void setConnFlag(int connFlag) {
		this.connFlag = connFlag;
	}

	public int getFluxTail() {
		return fluxTail;
	}

	protected void setFluxTail(int fluxTail) {
		this.fluxTail = fluxTail;
	}

	public int getMaxAppendix() {
		return MaxAppendix;
	}

	public void setMaxAppendix(int maxAppendix) {
		MaxAppendix = maxAppendix;
	}

	protected int getStartCheckMsg() {
		return startCheckMsg;
	}

	protected void setStartCheckMsg(int startCheckMsg) {
		this.startCheckMsg = startCheckMsg;
	}
}
