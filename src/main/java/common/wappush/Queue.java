/*
 * Keeps each WAP Push submit that has been sent but not yet answered, under its sequence key, in
 * one static instance. Entries go in through addSubmitSave and leave through either remove method.
 * Every accessor except the size query is synchronized.
 */
package common.wappush;

import java.util.HashMap;

import message.wappush.WapPushSUBMIT;

/**
 * 已发送、等待响应的WapPush消息 (seqno -> WapPushSUBMIT)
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
	 * The returned map is the pool itself, so anything the caller puts in or removes changes the
	 * pending set.
	 */
	public synchronized HashMap getHashMap() {
		return submitSavePool;
	}

	/**
	 * Stores the message and returns 0 when no entry exists for the key; otherwise returns 1
	 * without replacing the stored one.
	 */
	public synchronized int addSubmitSave(Object sequencel, WapPushSUBMIT mt) {
		if (submitSavePool.get(sequencel) == null) {
			submitSavePool.put(sequencel, mt);
			return 0;
		}
		return 1;
	}

	public synchronized WapPushSUBMIT getSubmitSave(Object sequencel) {
		return (WapPushSUBMIT) submitSavePool.get(sequencel);
	}

	/**
	 * Removes and reports: 0 means an entry was found and removed, 1 means there was none.
	 */
	public synchronized int haveAndmoveMsgid(Object sequencel) {
		if (submitSavePool.remove(sequencel) != null) {
			return 0;
		}
		return 1;
	}

	public synchronized WapPushSUBMIT getAndMoveSubmitSave(Object sequencel) {
		return (WapPushSUBMIT) submitSavePool.remove(sequencel);
	}
}
