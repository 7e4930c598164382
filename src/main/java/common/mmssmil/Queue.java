/*
 * One shared pending table for SMIL MMS submits, keyed by sequence number and waiting for
 * responses. Each key can be added only once, and both remove methods take the entry out. Every
 * method except the size query is synchronized on the single instance.
 */
package common.mmssmil;

import java.util.HashMap;

import message.mmssmil.MmsSmilSUBMIT;

/**
 * 已发送、等待响应的MMS(SMIL)消息 (seqno -> MmsSmilSUBMIT)
 */
public class Queue {

	private static Queue instance = new Queue();

	private HashMap submitSavePool = new HashMap();

	public static Queue getInstance() {
		return instance;
	}

	private Queue() {
	}

	public int getSubmitSavePoolSize() {
		return submitSavePool.size();
	}

	/**
	 * Returns the pool object itself, so an edit made by a caller is an edit to the pending table.
	 */
	public synchronized HashMap getHashMap() {
		return submitSavePool;
	}

	/**
	 * A key that already maps to a message is left as it is and the call returns 1; a new key is
	 * stored and returns 0.
	 */
	public synchronized int addSubmitSave(Object sequencel, MmsSmilSUBMIT mt) {
		if (submitSavePool.get(sequencel) == null) {
			submitSavePool.put(sequencel, mt);
			return 0;
		}
		return 1;
	}

	public synchronized MmsSmilSUBMIT getSubmitSave(Object sequencel) {
		return (MmsSmilSUBMIT) submitSavePool.get(sequencel);
	}

	/**
	 * Returns 0 if a message was removed for this key, otherwise 1.
	 */
	public synchronized int haveAndmoveMsgid(Object sequencel) {
		if (submitSavePool.remove(sequencel) != null) {
			return 0;
		}
		return 1;
	}

	public synchronized MmsSmilSUBMIT getAndMoveSubmitSave(Object sequencel) {
		return (MmsSmilSUBMIT) submitSavePool.remove(sequencel);
	}
}
