/*
 * Holds the process-wide FIFO buffers through which threads pass MMS traffic: submits to send,
 * submit responses, MO messages, deliveries and extension messages. Producers append at the tail
 * with the add methods; consumers take from the head with the remove methods, which return null
 * when a list is empty. Each list is a synchronizedList, and each remove method is also
 * synchronized on the pool, so its size check and remove(0) run as one step.
 */
package common.mms;

import common.ComFun;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import message.EXT;
import message.SMSMO;
import message.mms.MmsDELIVER;
import message.mms.MmsSUBMIT;
import message.mms.MmsSUBMIT_RESP;
import message.sms.DELIVER;

import org.apache.log4j.Logger;

// 消息池类
public class MmsPool {
	private static MmsPool instance = new MmsPool();// 唯一实例
	private static Logger logger = Logger.getLogger(MmsPool.class);

	/**
	 * A LinkedList keeps remove(0) at the head cheap.
	 */
	private List submitPool = Collections
			.synchronizedList(new LinkedList()); 
	// 正常短信池
	private List extPool = Collections.synchronizedList(new LinkedList());
	// 扩展信息池
	private List moPool = Collections.synchronizedList(new LinkedList());
	// MO信息池
	private List deliverPool = Collections.synchronizedList(new LinkedList());
	// DELIVER信息池
	private List submitRespPool = Collections.synchronizedList(new LinkedList());

	public static MmsPool getInstance() {
		return instance;
	}

	private MmsPool() {
	}

	public void addMmsSubmitResp(MmsSUBMIT_RESP mt) {
		submitRespPool.add(mt);
		logger.debug("Add MmsSmilSUBMIT_RESP successful. size="
				+ submitRespPool.size());
	}

	/* 取SUBMIT_RESP消息，先进先出 */
	public synchronized MmsSUBMIT_RESP removeMmsSubmitResp() {
		if (submitRespPool.size() > 0) {
			MmsSUBMIT_RESP mmsSubmit_resp = (MmsSUBMIT_RESP) submitRespPool
					.remove(0);
			logger.debug("Remove mmsSubmit_resp successful. size="
					+ submitRespPool.size());
			return mmsSubmit_resp;
		}
		return null;
	}

	public synchronized SMSMO removeMO() {
		if (moPool.size() > 0) {
			SMSMO mo = (SMSMO) moPool.remove(0);
			logger.debug("Remove MO from moPool, size=" + moPool.size()
					+ " len:" + mo.head.len
					+ " " + ComFun.getCommandid(mo.head.commandid));
			return mo;
		}
		return null;
	}

	public void addMO(SMSMO mo) {
		moPool.add(mo);
		logger.debug("Add MO to moPool, size=" + moPool.size()
				+ " len:" + mo.head.len
				+ " " + ComFun.getCommandid(mo.head.commandid));
	}

	/* 取正常信息，先进先出 */
	public synchronized MmsSUBMIT removeSUBMIT() {
		if (submitPool.size() > 0) {
			// Logs the size before the removal.
			logger.debug(""+submitPool.size());
			MmsSUBMIT mt = (MmsSUBMIT) submitPool.remove(0);
			logger.debug("SUBMIT MMS:" + mt);
			return mt;
		}
		return null;
	}
	
	/**
	 * CheckMsgThread also uses this to requeue timed-out submits, so a resent message goes behind
	 * those already waiting.
	 */
	public void addSUBMIT(MmsSUBMIT mt) {
		submitPool.add(mt);
		logger.debug("Add MT to mtPool, size=" + submitPool.size() + ". "+mt);
	}
	////////DELIVER////////////
	
	/* 取DELIVER信息，先进先出 */
	public synchronized DELIVER removeDELIVER() {
		// deliverPool takes both DELIVER and MmsDELIVER objects; this cast succeeds only if the
		// head element is a DELIVER.
		if (deliverPool.size() > 0) {
			DELIVER dev = (DELIVER) deliverPool.remove(0);
			logger.debug("Remove MmsSmilDELIVER from deliverPool, size="
					+ deliverPool.size() + ". " + dev);
			return dev;
		}
		return null;
	}

	public void addMMSDELIVER(MmsDELIVER dev) {
		// The arrival time is stored as epoch milliseconds in text, stamped just before queuing.
		String ariveTim = Long.toString(System.currentTimeMillis());
		dev.setAriveTime(ariveTim);
		deliverPool.add(dev);
		logger.debug("Add MMSDELIVER to deliverPool, size="
				+ deliverPool.size() + ". " + dev);
	}
	public synchronized MmsDELIVER removeMMSDELIVER() {
		if (deliverPool.size() > 0) {
			MmsDELIVER dev = (MmsDELIVER) deliverPool.remove(0);
			logger.debug("Remove DELIVER from deliverPool, size="
					+ deliverPool.size() + ". " + dev);
			return dev;
		}
		return null;
	}

	public void addDELIVER(DELIVER dev) {
		deliverPool.add(dev);
		logger.debug("Add DELIVER to deliverPool, size=" + deliverPool.size()
				+ ". " + dev);
	}
	/* 取扩展信息，先进先出 */
	public synchronized EXT removeEXT() {
		if (extPool.size() > 0) {
			EXT ext = (EXT) extPool.remove(0);
			logger.debug("Remove EXT from extPool, size=" + extPool.size()
					+ ". " + ComFun.getCommandid(ext.head.commandid));
			return ext;
		}
		return null;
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
	 * Drops every pending extension message at once.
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
	 * Returns the list itself, so changes made by callers affect the pool directly.
	 */
	public List getSubmitRespPool() {
		return submitRespPool;
	}

	/**
	 * The list given here is used as is; it is not wrapped in a synchronizedList.
	 */
	public void setSubmitRespPool(List submitRespPool) {
		this.submitRespPool = submitRespPool;
	}
	public int getSUBMITRespSize(){
		return submitRespPool.size();
	}
}
