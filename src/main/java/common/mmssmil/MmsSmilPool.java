/*
 * Singleton holding five FIFO lists for MMS SMIL traffic: submits to send, EXT packets, received
 * MO, deliveries and submit responses. CheckMsgThread puts timed-out submits back here through
 * addSUBMIT for resending. The add methods append to the tail, and the remove methods take the
 * head or return null when the list is empty. The remove methods lock the pool itself as well as
 * the list, so no other remove call can come between their size check and the removal. All deliver
 * methods share one deliverPool that holds MmsSmilDELIVER.
 */
package common.mmssmil;

import common.ComFun;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import message.EXT;
import message.SMSMO;
import message.mmssmil.MmsSmilDELIVER;
import message.mmssmil.MmsSmilSUBMIT;
import message.mmssmil.MmsSmilSUBMIT_RESP;

import org.apache.log4j.Logger;

/**
 * 该类使用了队列(对象池). 对CMPP消息包进行缓存 客户端在处理过程中将产生多个消息包
 * 接收到SUBMIT消息包和接收DELIVER和向CMPP网关发送EXT消息包
 * 接收到MO,调用取出后马上删除
 */
public class MmsSmilPool {

	private static MmsSmilPool instance = new MmsSmilPool();

	private static Logger logger = Logger.getLogger(MmsSmilPool.class);

	private List submitPool;  // 提交到mms网关的MMS发送对列

	private List extPool;

	private List moPool;      // 接收MO消息的对列

	private List deliverPool; // 接收下行消息的对列

	private List submitRespPool; // 接收提交响应的对列

	public static MmsSmilPool getInstance() {
		return instance;
	}

  // 作用类似Vector
	private MmsSmilPool() {
		// synchronizedList makes each single call atomic; a size check followed by remove also
		// needs the outer lock that the remove methods take.
		submitPool = Collections.synchronizedList(new LinkedList());
		extPool = Collections.synchronizedList(new LinkedList());
		moPool = Collections.synchronizedList(new LinkedList());
		deliverPool = Collections.synchronizedList(new LinkedList());
		submitRespPool = Collections.synchronizedList(new LinkedList());
	}

	public void addMmsSubmitResp(MmsSmilSUBMIT_RESP mt) {
		submitRespPool.add(mt);
		logger.debug("Add MmsSmilSUBMIT_RESP successful. size="
				+ submitRespPool.size());
	}

	public synchronized MmsSmilSUBMIT_RESP removeMmsSubmitResp() {
		if (submitRespPool.size() > 0) {
			MmsSmilSUBMIT_RESP mmsSubmit_resp = (MmsSmilSUBMIT_RESP) submitRespPool
					.remove(0);
			logger.debug("Remove mmsSubmit_resp successful. size="
					+ submitRespPool.size());
			return mmsSubmit_resp;
		} else {
			return null;
		}
	}

  // MO REceive from CMPP
	public synchronized SMSMO removeMO() {
		if (moPool.size() > 0) {
			SMSMO mo = (SMSMO) moPool.remove(0);
			logger.debug("Remove MO from moPool, size=" + moPool.size()
					+ " len:" + mo.head.len + " "
					+ ComFun.getCommandid(mo.head.commandid));
			return mo;
		} else {
			return null;
		}
	}

	public void addMO(SMSMO mo) {
		moPool.add(mo);
		logger.debug("Add MO to moPool, size=" + moPool.size() + " len:"
				+ mo.head.len + " " + ComFun.getCommandid(mo.head.commandid));
	}

	/**
	 * FIFO order: a submit resent by CheckMsgThread waits behind every submit already queued.
	 */
	public synchronized MmsSmilSUBMIT removeSUBMIT() {
		if (submitPool.size() > 0) {
			logger.debug(submitPool.size() + "");
			MmsSmilSUBMIT mt = (MmsSmilSUBMIT) submitPool.remove(0);
			logger.debug("SUBMIT MMS:" + mt);
			return mt;
		} else {
			return null;
		}
	}

	public void addSUBMIT(MmsSmilSUBMIT mt) {
		submitPool.add(mt);
		logger.debug("Add MT to mtPool, size=" + submitPool.size() + ". " + mt);
	}
	
	/**
	 * Takes from the same deliverPool as removeMMSDELIVER; the two differ only in their log text.
	 */
	public synchronized MmsSmilDELIVER removeDELIVER() {
		if (deliverPool.size() > 0) {
			MmsSmilDELIVER dev = (MmsSmilDELIVER) deliverPool.remove(0);
			logger.debug("Remove MmsSmilDELIVER from deliverPool, size="
					+ deliverPool.size() + ". " + dev);
			return dev;
		} else {
			return null;
		}
	}
	
	/**
	 * Sets the arrival time to the current milliseconds since the epoch, as text, before queuing,
	 * so the time to reach the client can be computed later.
	 */
	public void addMMSDELIVER(MmsSmilDELIVER dev){
		// 为了统计MMS到达客户端所用的时间。
		String ariveTim = Long.toString(System.currentTimeMillis());
		dev.setAriveTime(ariveTim);
		
		deliverPool.add(dev);
		logger.debug("Add MMSDELIVER to deliverPool, size=" + deliverPool.size()
				+ ". " + dev);
	}
	
	public synchronized MmsSmilDELIVER removeMMSDELIVER() {
		if (deliverPool.size() > 0) {
			MmsSmilDELIVER dev = (MmsSmilDELIVER) deliverPool.remove(0);
			logger.debug("Remove DELIVER from deliverPool, size="
					+ deliverPool.size() + ". " + dev);
			return dev;
		} else {
			return null;
		}
	}

	public void addDELIVER(MmsSmilDELIVER dev) {
		deliverPool.add(dev);
		logger.debug("Add DELIVER to deliverPool, size=" + deliverPool.size()
				+ ". " + dev);
	}

	public synchronized EXT removeEXT() {
		if (extPool.size() > 0) {
			EXT ext = (EXT) extPool.remove(0);
			logger.debug("Remove EXT from extPool, size=" + extPool.size()
					+ ". " + ComFun.getCommandid(ext.head.commandid));
			return ext;
		} else {
			return null;
		}
	}

	public void addEXT(EXT ext) {
		extPool.add(ext);
		logger.debug("Add EXT to extPool, size=" + extPool.size() + ". "
				+ ComFun.getCommandid(ext.head.commandid));
	}

	public int getSubmitSize() {
		return submitPool.size();
	}

	/**
	 * Empties extPool and leaves the other lists as they are.
	 */
	public void clearEXT() {
		extPool.clear();
	}

	public int getDeliverPoolSize() {
		return deliverPool.size();
	}

	public int getExtPoolSize() {
		return extPool.size();
	}

	public int getMoPoolSize() {
		return moPool.size();
	}

	/**
	 * Returns the live list, so callers see and change the pool's own contents.
	 */
	public List getSubmitRespPool() {
		return submitRespPool;
	}

	/**
	 * The new list is used as given and is not wrapped by Collections.synchronizedList.
	 */
	public void setSubmitRespPool(List submitRespPool) {
		this.submitRespPool = submitRespPool;
	}

	public int getSUBMITRespSize() {
		return submitRespPool.size();
	}


}
