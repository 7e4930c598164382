package common.mms;

import org.apache.log4j.Logger;

/**
 * 用来标志各线程的启动和关闭
 */
public class MmsPowerFlag {
	
	private static MmsPowerFlag instance = new MmsPowerFlag();// 唯一实例
	private static Logger logger = Logger.getLogger(MmsPowerFlag.class);
    /**
     * Volatile so that looping threads see a stop request. Setting it to 1 ends CheckMsgThread and
     * Connect.getConn.
     */
    private volatile int flag=0;//0标志各线程正常启动  1标志各个线程停止
    private int exceptionFlag=0;//0 标志消息接收线程正常启动  1标志消息接收线程停止
    /**
     * Starts at 1. Connect sets it to 0 after a successful bind.
     */
    private int connFlag=1;//0 标志连接成功
    private int fluxTail=0;
    private int MaxAppendix=0;
    /**
     * 1 makes CheckMsgThread scan without waiting. The thread resets it after each pass according
     * to queue size.
     */
    private int startCheckMsg=0;//用来启动消息重发机制
    
    public static MmsPowerFlag getInstance() {
		return instance;
	}
    public void setFlag(int flag){
    	this.flag=flag;
    }
    protected int getFlag(){
    	return flag;
    }
    
    protected void setExceptionFlag(int flag){
    	this.exceptionFlag=flag;
    }
    protected int getExceptionFlag(){
    	return exceptionFlag;
    }
    
    
    
    /**
	 * @return Returns the connFlag.
	 */
	public int getConnFlag() {
		return connFlag;
	}
	/**
	 * @param connFlag The connFlag to set.
	 */
	protected void setConnFlag(int connFlag) {
		this.connFlag = connFlag;
	}
	/**
	 * @return Returns the fluxTail.
	 */
	public int getFluxTail() {
		return fluxTail;
	}
	/**
	 * @param fluxTail The fluxTail to set.
	 */
	protected void setFluxTail(int fluxTail) {
		this.fluxTail = fluxTail;
	}
	
	/**
	 * @return Returns the maxAppendix.
	 */
	public int getMaxAppendix() {
		return MaxAppendix;
	}
	/**
	 * @param maxAppendix The maxAppendix to set.
	 */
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
