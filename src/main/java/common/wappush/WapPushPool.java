/*
 * Process-wide set of FIFO buffers for messages passed between threads: submits waiting to be
 * sent, submit responses, EXT and MO messages, deliveries, and the send-time records used by flow
 * control. Producers append with the add methods. Consumers poll with the remove methods, which
 * take the oldest entry or return null when the buffer is empty, so callers must check for null.
 */
package common.wappush;

import common.ComFun;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import message.EXT;
import message.SMSMO;
import message.TimeContainer;
import message.wappush.WapPushDELIVER;
import message.wappush.WapPushSUBMIT;
import message.wappush.WapPushSUBMIT_RESP;

import org.apache.log4j.Logger;

/**
 * 接收消息的缓冲池（提交消息、提交回复消息等缓冲池）
 */

public class WapPushPool {
	private static WapPushPool instance = new WapPushPool(); //内部实例
	private static Logger logger = Logger.getLogger(WapPushPool.class);

	/**
	 * Each list is wrapped in Collections.synchronizedList, so a single add, size or clear call is
	 * atomic on its own.
	 */
	private List submitPool; 
	private List extPool;
	private List moPool;
	private List deliverPool;
	private List submitPoolResp;
	private List timePool;

	public static WapPushPool getInstance() {
		return instance;
	}

	/*
	 * 在此初始化内部component
	 */
	private WapPushPool() {
		submitPool = Collections.synchronizedList(new LinkedList());
		extPool = Collections.synchronizedList(new LinkedList());
		moPool = Collections.synchronizedList(new LinkedList());
		deliverPool = Collections.synchronizedList(new LinkedList());
		submitPoolResp = Collections.synchronizedList(new LinkedList());
		timePool = Collections.synchronizedList(new LinkedList());
	}

	// 发送时间记录
	public synchronized TimeContainer removeTime() {
		if (timePool.size() > 0) {
			TimeContainer tc = (TimeContainer)timePool.remove(0);
			logger.debug("Remove time from timePool,size=" + timePool.size());
			return tc;
		}
		return null;
	}
	/**
	 * Appends at the tail; FluxTailThread also uses this to put back a record it was not ready to
	 * count.
	 */
	public void addTime(TimeContainer tc) {
		timePool.add(tc);
		logger.debug("Add time to timePool,size=" + timePool.size());
	}
	/**
	 * Called by FluxTailThread after a flow-control pause to drop both counted and waiting
	 * records.
	 */
	public void setTimeZero(){
		timePool.clear();
		logger.debug("set timePool empity!");
	}
	
	// 实时上行
	public synchronized SMSMO removeMO() {
		if (moPool.size() > 0) {
			SMSMO mo = (SMSMO) moPool.remove(0);
			logger.debug("Remove MO from moPool, size=" + moPool.size() +" len:"+mo.head.len+" "+ComFun.getCommandid(mo.head.commandid));
			return mo;
		}
		return null;
	}
	public void addMO(SMSMO mo) {
		moPool.add(mo);
		logger.debug("Add MO to moPool, size=" + moPool.size() +" len:"+mo.head.len+" "+ComFun.getCommandid(mo.head.commandid));
	}
	
	/**
	 * CheckMsgThread feeds timed-out submits back here through addSUBMIT, so resends queue behind
	 * submits already waiting.
	 */
	public synchronized WapPushSUBMIT removeSUBMIT() {
		if (submitPool.size() > 0) {
			logger.debug(submitPool.size()+"");
			WapPushSUBMIT mt = (WapPushSUBMIT) submitPool.remove(0);
			logger.debug("SUBMIT WapPush:" + mt);
			return mt;
		}
		return null;
	}
	
	public void addSUBMIT(WapPushSUBMIT mt) {
		submitPool.add(mt);
		logger.debug("Add WapPushMT to mtPool, size=" + submitPool.size() +
        ". " + mt);
	}

	public synchronized WapPushSUBMIT_RESP removeSUBMIT_RESP() {
		if (submitPoolResp.size() > 0) {
			logger.debug(submitPoolResp.size()+"");
			WapPushSUBMIT_RESP mtResp = (WapPushSUBMIT_RESP)submitPoolResp.remove(0);
			logger.debug("Remove WapPushResp from submitPoolResp, size=" +
					submitPoolResp.size() + ". " + mtResp);
			return mtResp;
		}
		return null;
	}
	
	public void addSUBMIT_RESP(WapPushSUBMIT_RESP mtResp) {
		submitPoolResp.add(mtResp);
		logger.debug("Add WapPushSUBMIT_RESP to submitPoolResp, size=" + submitPoolResp.size() +
        ". " + mtResp);
	}
	
	public synchronized EXT removeEXT() {
		if (extPool.size() > 0) {
			EXT ext = (EXT)extPool.remove(0);
			logger.debug("Remove WapPushEXT from extPool, size=" + extPool.size() +
			". " +ComFun.getCommandid(ext.head.commandid));
			return ext;
		}
		return null;
	}
	
	public void addEXT(EXT ext) {
		extPool.add(ext);
		logger.debug("Add WapPushEXT to extPool, size=" + extPool.size() +
        ". " + ComFun.getCommandid(ext.head.commandid));
	}
	
	public synchronized WapPushDELIVER removeDELIVER() {
		if (deliverPool.size() > 0) {
			WapPushDELIVER dev = (WapPushDELIVER)deliverPool.remove(0);
			logger.debug("Remove DELIVER from deliverPool, size=" + deliverPool.size() +
			". " + dev);
			return dev;
		}
		return null;
	}
	
	public void addDELIVER(WapPushDELIVER dev) {

		// Stamps the arrival time as yyyyMMdd HH:mm:ss on the passed object itself before it is
		// queued.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		String ariveTime = df.format(new Date());
		dev.setAriveTime(ariveTime);
		
		deliverPool.add(dev);
		logger.debug("Add DELIVER to deliverPool, size=" + deliverPool.size() +
        ". " + dev);
	}
	
	/**
	 * 返回提交队列的长度
	 */
	public int getSubmitSize(){
		return submitPool.size();
	}
	
	public void clearEXT(){
		extPool.clear();
	}
	
	public int getExtPoolSize() {
		return extPool.size();
	}
	
	public int getMoPoolSize() {
		return moPool.size();
	}
	
	public int getDeliverPoolSize() {
		return deliverPool.size();
	}
	
	public int getSubmitRespSize() {
		return submitPoolResp.size();
	}
}
