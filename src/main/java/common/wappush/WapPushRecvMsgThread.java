/*
 * Reads framed messages from one connection slot of the WapPush link and hands them to the shared
 * pools. run waits until the slot's Connect status leaves 0, fetches the channel, and while the
 * status is 2 calls getMsg, which reads a 12-byte header and passes it to choosePool. choosePool
 * reads the body and dispatches on the command id to handlers that fill WapPushPool. A short or
 * failed read sets Connect.status for this slot back to 0, which makes the matching
 * WapPushSendMsgThread reconnect. Submit responses are paired with submits that the send thread
 * saved in Queue under the same sequence number.
 */
package common.wappush;

import common.Config;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import message.EXT;
import message.MsgHead;
import message.VBOSS;
import message.wappush.WapPushDELIVER;
import message.wappush.WapPushSUBMIT;
import message.wappush.WapPushSUBMIT_RESP;

import org.apache.log4j.Logger;

public class WapPushRecvMsgThread extends Thread {
	private static Logger logger = Logger
			.getLogger(WapPushRecvMsgThread.class);
	private static Config config = Config.getInstance();
	private int threadID; // int值表示的线程号

	private Connect conn = Connect.getInstance();
	private WapPushPool msgPool = WapPushPool.getInstance();
	private Queue queue = Queue.getInstance();
	private WapPushPowerFlag powerFlag = WapPushPowerFlag.getInstance();

	public WapPushRecvMsgThread(int threadID) {
		this.threadID = threadID;
		config = Config.getInstance();
	}

	public void run() {
		SocketChannel channel = null;
		// Upper bound used by every pool size check in the handlers, parsed once per run; a
		// non-numeric setting throws before the loop starts.
		int containCount = Integer.parseInt(config.getDefault_poolNum());
		// Loops while the power flag is 0; status 3 sets it to 1, and a flag of 1 after the loop
		// ends the whole process.
		while (powerFlag.getFlag() == 0) {
			try {
				// Waits in roughly one-second steps until the slot's status is nonzero, so no read
				// is tried before a channel has been registered for this thread id.
				while (channel == null && powerFlag.getFlag() == 0) {
					try {
						Thread.sleep(1000);
						if (Connect.status[threadID] != 0)
							channel = conn.getChannel(threadID);

						Thread.sleep(30);
					} catch (InterruptedException ex) {
						logger.warn(this, ex);
					}
				}
				// Fetched again on each pass so that a channel replaced by a reconnect is picked
				// up.
				channel = conn.getChannel(threadID);
				// Only status 2 reads; 0 and 1 wait a second, 3 requests shutdown, and any other
				// value retries after 30 ms.
				switch (Connect.status[threadID]) {
				case 0:
					Thread.sleep(1000);
					break;
				case 1:
					Thread.sleep(1000);
					break;
				case 2:
					if (channel.isOpen())
						this.getMsg(channel, containCount);
					break;
				case 3:
					powerFlag.setFlag(1);
					break;
				default:
					Thread.sleep(30);
				}
			} catch (Exception e) {
				logger.error(this, e);
			}
		}
		// A flag of 1 exits the JVM with code 0; any other nonzero flag only ends this thread.
		if (powerFlag.getFlag() == 1) {
			System.exit(0);
		}
	}

	/*
	 * 接收消息:接收head,根据head.commandid选择要接收的包
	 */
	private void getMsg(SocketChannel channel, int containCount) {
		logger.debug(new StringBuilder(
				"@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@WapPush getMsG was run")
				.append(channel.isOpen()).toString());
		try {
			// The header is three 4-byte big-endian ints: length, command id and sequence number.
			// A single read is made, so a header that arrives split (for example 7 of 12 bytes) is
			// treated as a broken link and is not completed.
			ByteBuffer bb = ByteBuffer.allocate(12);
			int nbytes = 0;
			nbytes = channel.read(bb);
			bb.flip();
			if (nbytes > 0) {
				if (nbytes != bb.capacity()) {
					logger.warn(new StringBuilder("nbytes=").append(nbytes)
							.append(", socket read error! head").toString());
					powerFlag.setConnFlag(1);
					Connect.status[this.threadID] = 0;
					return;
				}
				this.choosePool(channel, bb, containCount);
			} else if (nbytes == 0) {
				Thread.sleep(1000);
			} else {
				// 连接已断开，标记为未连接
				powerFlag.setConnFlag(1);
				Connect.status[this.threadID] = 0;
			}
		} catch (Exception e) {
			// Any I/O error drops the link in the same way as end of stream.
			powerFlag.setConnFlag(1);
			Connect.status[this.threadID] = 0;
			logger.error(this, e);
		}
	}

	/*
	 * 将接收到的信息放到消息池 1.返回（回推）一条消息(包括：激活测试)-放到extPool
	 * 2.返回submit_resp-dealSubmitResp（）：放到SUBMIT_RESP 3.接收deliver-dealDeliver（）：放到delivermsgPool
	 * 4.接收activeTest,放到extMsgPool
	 */
	private void choosePool(SocketChannel channel, ByteBuffer bb,
			int containCount) {
		try {
			MsgHead head = new MsgHead();
			head.len = bb.getInt();
			head.commandid = bb.getInt();
			head.seqno = bb.getInt();
			bb = null;
			// The length includes the header, so len-12 body bytes follow; for example len 29
			// gives a 17-byte body. With len 12 or less no body is read and bb stays null.
			if (head.len > 12) {
				bb = ByteBuffer.allocate(head.len
						- 12);// 申请(接受到的message的长度-消息头的长度)的字节缓冲区！
				while (bb.hasRemaining() && channel.read(bb) > 0);// 读取剩余部分的信息！
				int nbytes = bb.position();
				bb.flip();
				if (nbytes != bb.capacity()) {// 消息体读取不完整
					logger.warn("socket read error! body");
					powerFlag.setConnFlag(1);
					Connect.status[this.threadID] = 0;
					return;
				}
			}

			switch (head.commandid) {
			case VBOSS.APP_SENDWAPPUSH_RESP:// 收到submit_resp
				dealSubmitResp(head, bb, containCount);
				break;
			case VBOSS.APP_DELIVER:// 收到deliver
				dealDeliver(head, bb, containCount);
				break;
			// Receipts get the same handling and the same reply as a deliver.
			case VBOSS.APP_NotifyReceipt:// 按deliver处理
				dealDeliver(head, bb, containCount);
				break;
			case VBOSS.APP_ACTIVE_TEST: // 收到activetest
				dealActiveTest(head, bb, containCount);
				break;
			case VBOSS.APP_ACTIVE_TEST_RESP:// 收到activeTestResp
				logger.debug("activeTestResp");
				break;
			default:
				logger.error("收到错误格式消息！");
				break;
			}
		} catch (Exception e) {
			logger.error(this, e);
		}
	}

	private synchronized void dealSubmitResp(MsgHead head, ByteBuffer bb,
			int containCount) {
		// The body is one result byte followed by two ints that together form the request
		// identifier.
		byte submitResult = bb.get();
		int msgid1 = bb.getInt();
		int msgid2 = bb.getInt();
		if (submitResult == 0) {
			WapPushSUBMIT mtGet = new WapPushSUBMIT();
			// Removes the submit saved under this sequence number. Null means it was never saved
			// or was already matched, and then the response is only logged.
			mtGet = queue.getAndMoveSubmitSave(new Integer(head.getSeqno()));
			if (mtGet != null) {
				WapPushSUBMIT_RESP submitResp = new WapPushSUBMIT_RESP();
				submitResp.setHead(head);
				submitResp.setResult(submitResult);
				// The two ints become 16 hex digits; for example 1 and 255 give 00000001000000ff.
				String rId = String.format("%08x%08x", msgid1,
						msgid2);
				submitResp.setRequestIdentifier(rId);
				submitResp.setDest_terminal_Id(mtGet.getDest_terminal_Id());
				submitResp.setSrc_id(mtGet.getSrc_id());
				submitResp.setMsg_Content(mtGet.getMsg_Content());

				submitResp.setURL_Content(mtGet.getURL_Content());
				submitResp.setSendId(mtGet.getSendId());
				if (msgPool.getSubmitRespSize() < containCount) {
					// Stored only when the pool has room and useSubmitResp is "1"; otherwise the
					// response is only logged.
					if ("1".equals(config.getUseSubmitResp())) {
						msgPool.addSUBMIT_RESP(submitResp);
					}
				} else {
					// pool is full
					logger.error("WapPush submitPoolResp was full !!!");
				}
				logger.debug(new StringBuilder("WapPush submit success:")
						.append(submitResp.getRequestIdentifier()).append(",")
						.append(submitResp.getResult()).append(",")
						.append(submitResp.getDest_terminal_Id()).append(",")
						.append(submitResp.getURL_Content()).append(",")
						.append(submitResp.getMsg_Content()).toString());
			} else {
				logger.info(new StringBuilder(
						">>>>>>>>>>>>>>>WapPUsh 抛掉resp>>>>>>>>>>>>>>>>>>>>>>>>>>+head.seqno=")
						.append(head.seqno).toString());
			}
		} else {
			logger.error(new StringBuilder(">>>>>>>>>>>>>>>错误格式>>>>>>>>>>>>>>>>>>>>>>>>>>")
					.append(submitResult).toString());
		}
	}

	private synchronized void dealDeliver(MsgHead head, ByteBuffer bb,
			int containCount) {
		try {
			WapPushDELIVER deliver = new WapPushDELIVER();
			deliver.toDELIVER(bb);

			deliver.setHead(head);
			EXT resp = new EXT();
			// The reply is a bare 12-byte header that echoes the deliver's sequence number. It is
			// queued in the ext pool for the send thread's sendResp to write.
			resp.head.len = 12;
			// 回填生成为Deliver_Resp的CommandID
			resp.head.commandid = VBOSS.APP_NotifyReceipt_RESP;
			resp.head.seqno = head.seqno;
			bb = ByteBuffer.allocate(resp.head.len);
			bb.putInt(resp.head.len);
			bb.putInt(resp.head.commandid);
			bb.putInt(resp.head.seqno);
			bb.flip();
			resp.setBb(bb);

			// The reply and the deliver are capped separately, so one can be queued while the
			// other is dropped.
			if (msgPool.getExtPoolSize() < containCount) {
				msgPool.addEXT(resp);
			} else {
				// pool is full
				logger
						.error("WapPush extPool was full!!! The message was throw.");
			}
			if (msgPool.getDeliverPoolSize() < containCount) {
				msgPool.addDELIVER(deliver);
			} else {
				// pool is full
				logger
						.error("WapPush deliverPool was full!!! The message was throw.");
			}
		} catch (Exception e) {
			logger.error(this, e);
		}
	}

	private synchronized void dealActiveTest(MsgHead head, ByteBuffer bb,
			int containCount) {
		// Answers the peer's active test with a header-only response that carries the same
		// sequence number; the incoming bb is not read.
		EXT activeTestresp = new EXT();
		activeTestresp.head.len = 12;
		activeTestresp.head.commandid = VBOSS.APP_ACTIVE_TEST_RESP;// 生成为activeRestResp的CommandID
		activeTestresp.head.seqno = head.seqno;
		bb = ByteBuffer.allocate(activeTestresp.head.len);
		bb.putInt(activeTestresp.head.len);
		bb.putInt(activeTestresp.head.commandid);
		bb.putInt(activeTestresp.head.seqno);
		bb.flip();
		activeTestresp.setBb(bb);
		if (msgPool.getExtPoolSize() < containCount) {
			msgPool.addEXT(activeTestresp);
		} else {
			// pool is full
			logger.error("WapPush extPool was full!!!");
		}
	}
}
