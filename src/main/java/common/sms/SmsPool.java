/*
 * Shared store of message queues: outgoing SUBMITs, their responses, incoming DELIVERs and EXT
 * messages, each a FIFO list, plus a map of sent SUBMITs by sequence that CheckMsgThread scans for
 * resends. Each remove method takes the head under the pool's own lock, so its size check and
 * removal stay atomic among removers. The add methods rely on the synchronized list and can run at
 * the same time. The saved-submit map is a plain HashMap that is guarded by the pool lock in its
 * synchronized accessors.
 */
package common.sms;

import common.ComFun;
import common.SmsClient;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import message.EXT;
import message.sms.DELIVER;
import message.sms.SUBMIT;
import message.sms.SUBMIT_RESP;

import org.apache.log4j.Logger;

/**
 * 存放发送和接收的信息
 */
public class SmsPool {

	private static SmsPool instance = new SmsPool();
	
	private static Logger logger = Logger.getLogger(SmsPool.class);

	private List submitPool = Collections.synchronizedList(new LinkedList());
	
	/**
	 * Sent SUBMITs by sequence number that are awaiting a response; CheckMsgThread requeues or
	 * drops entries older than the overtime setting.
	 */
	private HashMap submitSavePool = new HashMap();
	
	private List extPool = Collections.synchronizedList(new LinkedList());
	
	private List deliverPool = Collections.synchronizedList(new LinkedList());
	
	private List submitRespPool = Collections.synchronizedList(new LinkedList());

	private SmsClient appClient;

	public static SmsPool getInstance() {
		return instance;
	}

	private SmsPool() {
		
	}

	/**
	 * Returns the oldest queued SUBMIT, or null when none is waiting.
	 */
	public synchronized SUBMIT removeSUBMIT() {
		if (submitPool.size() > 0) {
			logger.debug(submitPool.size() + "");
			SUBMIT mt = (SUBMIT) submitPool.remove(0);
			logger.debug("SUBMIT SMS:"+mt);
			return mt;
		} else {
			return null;
		}
	}

	public  void addSUBMIT(SUBMIT mt) {
		submitPool.add(mt);
		logger.debug("Add MT to mtPool, size=" + submitPool.size() + ". " + mt);
	}
	
	public synchronized SUBMIT_RESP removeSUBMITRESP() {
		if (submitRespPool.size() > 0) {
			logger.debug(submitRespPool.size() + "");
			SUBMIT_RESP mtResp = (SUBMIT_RESP) submitRespPool.remove(0);
			logger.debug("Remove MT_RESP from mtRespPool, size=" + submitRespPool.size() + "."
					+ mtResp);
			return mtResp;
		} else {
			return null;
		}
	}

	public  void addSUBMIT_RESP(SUBMIT_RESP mtResp) {
		submitRespPool.add(mtResp);
		logger.debug("Add MTResp to mtRespPool, size=" + submitRespPool.size() + "." + mtResp);
	}
	

	/**
	 * Returns the oldest incoming message, or null when the pool is empty.
	 */
	public synchronized DELIVER removeDELIVER() {
		
		if (deliverPool.size() > 0) {
			DELIVER dev = (DELIVER) deliverPool.remove(0);
			logger.debug("Remove DELIVER from deliverPool, size=" + deliverPool.size() + ". "
					+ dev);
			return dev;
		} else {
			return null;
		}
	}

	/**
	 * Stamps the arrival time as yyyyMMdd HH:mm:ss, replacing any stamp that LongSmsQueue gave an
	 * assembled message.
	 */
	public void addDELIVER(DELIVER dev) {
		SimpleDateFormat df = new SimpleDateFormat(
				"yyyyMMdd HH:mm:ss");
		String reciveTime = df.format(new Date());
		dev.setAriveTime(reciveTime);
		deliverPool.add(dev);
		logger.debug("Add DELIVER to deliverPool, size=" + deliverPool.size() + ". " + dev);
	}
	
	public synchronized EXT removeEXT() {
		
		if (extPool.size() > 0) {
			EXT ext = (EXT) extPool.remove(0);
			logger.debug("Remove EXT from extPool, size=" + extPool.size() + ". " + 
					ComFun.getCommandid(ext.head.commandid));
			return ext;
		} else {
			return null;
		}
	}

	public void addEXT(EXT ext) {
		extPool.add(ext);
		logger.debug("Add EXT to extPool, size=" + extPool.size() + ". " + ComFun.getCommandid(ext.head.commandid));
	}
	
	public int getSubmitSize() {
		return submitPool.size();
	}
	
	public void clearEXT(){
		
		extPool.clear();
		
	}
	
	public int getDeliverSize() {
		return deliverPool.size();
	}
	
	public int getExtPoolSize(){
		return extPool.size();
	}
	
	public int getSUBMITRespSize(){
		return submitRespPool.size();
	}
	
	public int getSubmitSavePoolSize() {
		return submitSavePool.size();
	}
	
	/**
	 * Returns 0 when the entry is stored. Returns 1 when the key is already present, and in that
	 * case the existing entry is kept.
	 */
	public synchronized int addSubmitSave(Object sequencel,SUBMIT mt) {
		
		if(this.getSubmitSavePool().get(sequencel)==null){
			this.getSubmitSavePool().put(sequencel, mt);
			return 0;
		}
		return 1;
	}
	
	public synchronized SUBMIT getSubmitSave(Object sequencel) {
		SUBMIT mt = (SUBMIT)this.getSubmitSavePool().get(sequencel);
		return mt;
	}

	/**
	 * Returns the live map, not a copy; iterating it needs the pool lock, as CheckMsgThread takes
	 * it.
	 */
	public synchronized HashMap getSubmitSavePool() {
		return submitSavePool;
	}
	
	
	/**
	 * Returns 0 when an entry was removed, or 1 when none existed.
	 */
	public synchronized int haveAndmoveMsgid(Object sequencel) {
		if(this.getSubmitSavePool().get(sequencel)  != null ){
			this.getSubmitSavePool().remove(sequencel);
			return 0;			 
		}
		return 1;
	}
	
	/**
	 * Removes and returns the saved SUBMIT, or returns null when it is absent.
	 */
	public synchronized SUBMIT getAndMoveSubmitSave(Object sequencel) {
		SUBMIT mt = new SUBMIT();
		mt = (SUBMIT)this.getSubmitSavePool().get(sequencel);
		if(mt != null){
			this.getSubmitSavePool().remove(sequencel);
			return mt;												 
		}
		return null;
	}
}
