/*
 * Single shared map from a sequence key to each sent MMS that is still waiting for its response.
 * Entries are added once per key and removed by one of the two remove methods. Every method except
 * the size query locks on the one instance.
 */
package common.mms;

import java.util.HashMap;

import message.mms.MmsSUBMIT;

/**
 * 已发送、等待响应的MMS消息 (seqno -> MmsSUBMIT)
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
	 * Hands out the live map, not a copy, so any change made through it alters the pool itself.
	 */
	public synchronized HashMap getHashMap() {
		return submitSavePool;
	}

	/**
	 * Returns 0 after storing the message; returns 1 and keeps the existing entry if the key is
	 * already taken.
	 */
	public synchronized int addSubmitSave(Object sequencel, MmsSUBMIT mt) {
		if (submitSavePool.get(sequencel) == null) {
			submitSavePool.put(sequencel, mt);
			return 0;
		}
		return 1;
	}

	public synchronized MmsSUBMIT getSubmitSave(Object sequencel) {
		return (MmsSUBMIT) submitSavePool.get(sequencel);
	}

	/**
	 * Removes the entry and returns 0 when one was present, or 1 when the key was unknown.
	 */
	public synchronized int haveAndmoveMsgid(Object sequencel) {
		if (submitSavePool.remove(sequencel) != null) {
			return 0;
		}
		return 1;
	}

	public synchronized MmsSUBMIT getAndMoveSubmitSave(Object sequencel) {
		return (MmsSUBMIT) submitSavePool.remove(sequencel);
	}
}
