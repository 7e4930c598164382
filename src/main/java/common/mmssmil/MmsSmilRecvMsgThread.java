/*
 * Reads framed messages from the socket channel of one thread slot once Connect.status for that
 * slot shows it usable, taking a 12-byte header (length, command id, sequence number) and then the
 * rest of the body. Each message is dispatched by command id. Submit responses are matched against
 * submits saved in Queue and put in MmsSmilPool. Delivers are pooled along with a prebuilt
 * DELIVER_RESP, and active tests get a reply queued in the EXT pool, which the send thread drains.
 * A failed read resets the slot status to 0 and sets the power flag's connection flag, and a power
 * flag of 1 ends the loop and exits the JVM.
 */
package common.mmssmil;

import common.Config;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import message.EXT;
import message.MsgHead;
import message.VBOSS;
import message.mmssmil.MmsSmilDELIVER;
import message.mmssmil.MmsSmilSUBMIT;
import message.mmssmil.MmsSmilSUBMIT_RESP;

import org.apache.log4j.Logger;

public class MmsSmilRecvMsgThread extends Thread {

	private static Logger logger = Logger.getLogger(MmsSmilRecvMsgThread.class);

	Config config = Config.getInstance();

	private int threadID;

	private Connect conn = Connect.getInstance();

	private MmsSmilPool msgPool = MmsSmilPool.getInstance();

	private Queue queue = Queue.getInstance();

	private MmsSmilPowerFlag powerFlag = MmsSmilPowerFlag.getInstance();

	public MmsSmilRecvMsgThread(int threadID) {
		this.threadID = threadID;
	}

	/**
	 * 线程运行代码用于接收消息
	 */
	public void run() {

		SocketChannel channel = null;

		// Capacity limit shared by every pool check below; a non-numeric config value throws here,
		// before the loop, and ends the thread.
		int containCount = Integer
		.parseInt(config.getDefault_poolNum());

		while (powerFlag.getFlag() == 0) {
			try {

				// Polls roughly every 1030 ms until the slot status is nonzero and a channel is
				// obtained, or the power flag leaves 0.
				while (channel == null && powerFlag.getFlag() == 0) {

					try {
						Thread.sleep(1000);

						if (Connect.status[threadID] != 0) {
							channel = conn.getChannel(threadID);
						}
						Thread.sleep(30);
					} catch (InterruptedException e1) {
						logger.warn(this, e1);
					}

				}

				// Fetched again on every pass, so the local reference follows whatever Connect
				// holds for this slot.
				channel = conn.getChannel(threadID);

				switch (Connect.status[threadID]) {
				case 0: // 连接未建立
					Thread.sleep(1000);
					break;
				case 1: // 连接未绑定
					Thread.sleep(1000);
					break;
				case 2: // 连接正常
					if (channel.isOpen()) {
						getMsg(channel, containCount);
					}
					break;
				case 3: // 鉴权失败
					// Setting the flag to 1 ends this loop and leads to the System.exit call
					// below.
					powerFlag.setFlag(1);
					break;
				default:
					Thread.sleep(30);
					break;
				}


			} catch (Exception e) {
				logger.error(this, e);
			}

		}
		if (powerFlag.getFlag() == 1) {
			System.exit(0);
		}

	}
	/**
	 * 接收消息
	 * @param channel socket通道
	 * @param containCount 接收消息池最大值
	 */
	private void getMsg(SocketChannel channel, int containCount) {

		logger.debug("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@get Mms MsG was run"
				+ channel.isOpen());
		try {
			// The header is always three big-endian ints, 12 bytes.
			ByteBuffer bb = ByteBuffer.allocate(12);

			int nbytes = channel.read(bb);
			bb.flip();

			if (nbytes > 0) {

				// A partial header, e.g. 5 of 12 bytes, is not retried; the slot is marked
				// unconnected so the send thread reconnects.
				if (nbytes != bb.capacity()) {
					logger.warn("nbytes=" + nbytes
							+ ", socket read error! head");
					powerFlag.setConnFlag(1);
					Connect.status[threadID] = 0;
					return;
				}

				// 分类处理
				choosePool(channel, bb, containCount);
			} else if (nbytes == 0) {
				// Nothing was available, so it backs off for a second before the next poll.
				Thread.sleep(1000);
			} else {
				// A negative count means the peer closed the stream.
				powerFlag.setConnFlag(1);
				Connect.status[threadID] = 0;

			}
		} catch (Exception e) {
			powerFlag.setConnFlag(1);
			Connect.status[threadID] = 0;
			logger.error(this, e);
		}
	}
	/**
	 * 对接收到的消息分类处理
	 * @param channel socket通道
	 * @param bb 接收到的字节流
	 * @param containCount 接收消息池最大值
	 */
	private void choosePool(SocketChannel channel, ByteBuffer bb,
			int containCount) {
		try {

			MsgHead head = new MsgHead();
			head.len = bb.getInt();
			head.commandid = bb.getInt();
			head.seqno = bb.getInt();
			bb = null;
			// head.len includes the header, so len 21 means a 9-byte body; with len 12 or less bb
			// stays null.
			if (head.len > 12) {

				bb = ByteBuffer.allocate(head.len - 12);

				int nbytes = head.len - 12;

				// One read may return fewer bytes than asked, so it loops, each time allocating
				// exactly the remaining count so bb cannot overflow.
				while (nbytes != 0) {

					ByteBuffer inBb = ByteBuffer.allocate(nbytes);
					int readLen = channel.read(inBb);
					inBb.flip();
					if (readLen > 0) {

						bb.put(inBb);
						nbytes -= readLen;

					} else {
						logger.warn("socket read error! body");
						powerFlag.setConnFlag(1);
						Connect.status[threadID] = 0;
						return;
					}
				}
				// Flipped so handlers read the body from its start.
				bb.flip();
			}

			switch (head.commandid) {
			case VBOSS.APP_MMSSUBMIT_RESP: // SUBMIT_RESP
				dealSubmitResp(head, bb, containCount);
				break;
			case VBOSS.APP_MMSDELIVER: // DELIVER
				dealDeliver(head, bb, containCount, head.len);
				break;
			case VBOSS.APP_ACTIVE_TEST: // ACTIVETEST
				dealActiveTest(head, bb, containCount);
				break;
			case VBOSS.APP_ACTIVE_TEST_RESP: // ACTIVETEST_RESP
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
	/**
	 * 处理SUBMIT_RESP
	 * @param head
	 * @param bb
	 * @param containCount
	 */
	private void dealSubmitResp(MsgHead head, ByteBuffer bb, int containCount) {
		// Body layout: one result byte, then the two halves of the message id.
		byte submitResult = bb.get();
		int msgid1 = bb.getInt();
		int msgid2 = bb.getInt();
		// Only result 0 is forwarded; any other result produces nothing.
		if (submitResult == 0) {
			MmsSmilSUBMIT mtGet = new MmsSmilSUBMIT();
			// Removes the submit saved under this sequence number; a response with no saved match
			// is dropped.
			mtGet = queue.getAndMoveSubmitSave(new Integer(head.getSeqno()));
			if (mtGet != null) {
				MmsSmilSUBMIT_RESP mmsSUBMIT_RESP = new MmsSmilSUBMIT_RESP();
				mmsSUBMIT_RESP.setHead(head);
				mmsSUBMIT_RESP.setFromaddr(mtGet.getSenderAddress());
				mmsSUBMIT_RESP.setTo(mtGet.getTo());
				mmsSUBMIT_RESP.setSubject(mtGet.getSubject());
				mmsSUBMIT_RESP.setSubmitResult(submitResult);
				// Rendered as 16 lowercase hex digits, e.g. msgid1=1 and msgid2=255 give
				// 00000001000000ff.
				mmsSUBMIT_RESP.setSubmitReserve(String.format("%08x%08x", msgid1,
						msgid2));
				mmsSUBMIT_RESP.setSendId(mtGet.getSendId());
				// The response is pooled only when the pool is below containCount and
				// useSubmitResp is "1".
				if (msgPool.getSUBMITRespSize() < containCount) {
					if ("1"
							.equals(config.getUseSubmitResp())) {
						msgPool.addMmsSubmitResp(mmsSUBMIT_RESP);
					}
				} else {
					logger
					.error("MmsSubmitRespPool was full !!! The message was throw.");
				}

				logger.debug("MMS submit success:"
						+ mmsSUBMIT_RESP.getSubmitReserve() + ","
						+ mmsSUBMIT_RESP.getSubmitResult() + ","
						+ mmsSUBMIT_RESP.getFromaddr() + ","
						+ mmsSUBMIT_RESP.getTo() + ","
						+ mmsSUBMIT_RESP.getSubject());
			}

		}
	}

	/**
	 * Parses the deliver body and queues a 21-byte DELIVER_RESP (12-byte header, result byte 0, 8
	 * zero bytes) that echoes the sequence number. The reply and the delivery are checked against
	 * containCount separately, so the reply is still queued when the deliver pool is full.
	 */
	private void dealDeliver(MsgHead head, ByteBuffer bb, int containCount,
			int len) {
		try {
			MmsSmilDELIVER mmsdeliver = new MmsSmilDELIVER();
			mmsdeliver.toDELIVER(bb, len);
			mmsdeliver.setHead(head);
			EXT resp = new EXT();
			resp.head.len = 21;
			resp.head.commandid = VBOSS.APP_MMSDELIVER_RESP; // DELIVER_RESP
			resp.head.seqno = head.seqno;
			bb = ByteBuffer.allocate(resp.head.len);
			bb.putInt(resp.head.len);
			bb.putInt(resp.head.commandid);
			bb.putInt(resp.head.seqno);
			bb.put((byte) 0);

			byte[] spid = new byte[8];

			bb.put(spid);
			bb.flip();
			resp.setBb(bb);
			if (msgPool.getExtPoolSize() < containCount) {
				msgPool.addEXT(resp);
			} else {
				logger.error("extPool was full !!!");
			}

			if (msgPool.getDeliverPoolSize() < containCount) {
				msgPool.addMMSDELIVER(mmsdeliver);
			} else {
				logger
				.error("deliverPool was full !!! The message was throw.");
			}
		} catch (Exception e) {
			logger.error(this, e);
		}
	}

	/**
	 * Builds a header-only 12-byte ACTIVE_TEST_RESP echoing the request's sequence number and
	 * queues it for the send thread, dropping it when the EXT pool is full.
	 */
	private void dealActiveTest(MsgHead head, ByteBuffer bb, int containCount) {
		EXT activeTestresp = new EXT();
		activeTestresp.head.len = 12;
		activeTestresp.head.commandid = VBOSS.APP_ACTIVE_TEST_RESP; // ACTIVETEST_RESP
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
			logger.debug("extPool was full !!!");
		}
	}
}
