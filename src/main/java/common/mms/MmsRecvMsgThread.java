/*
 * Reads frames from the gateway socket of one connection slot and turns them into pool entries for
 * other threads. run waits until Connect has a channel for this slot; while the slot's status is
 * 2, getMsg reads a 12-byte header and choosePool reads the body and dispatches on the command id.
 * Submit responses are matched against submits saved by sequence number and go to the
 * submit-response pool. Delivers go to the deliver pool. Delivers and active tests also get a
 * reply frame placed in the EXT pool, from which the send thread writes it out. Read failures set
 * the slot status back to 0 and raise the connection flag.
 */
package common.mms;

import common.Config;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import message.EXT;
import message.MsgHead;
import message.VBOSS;
import message.mms.MmsDELIVER;
import message.mms.MmsSUBMIT;
import message.mms.MmsSUBMIT_RESP;

import org.apache.log4j.Logger;

public class MmsRecvMsgThread extends Thread {
	private static Logger logger = Logger.getLogger(MmsRecvMsgThread.class);
	private static Config config = Config.getInstance();
	private int threadID;
	private Connect conn = Connect.getInstance();
	private MmsPool msgPool = MmsPool.getInstance();
	private Queue queue = Queue.getInstance();
	private MmsPowerFlag powerFlag = MmsPowerFlag.getInstance();

	public MmsRecvMsgThread(int threadID) {
		this.threadID = threadID;
		config = Config.getInstance();
	}

	public void run() {
		SocketChannel channel = null;
		int containCount = Integer.parseInt(config.getDefault_poolNum());
		while (powerFlag.getFlag() == 0) {
			try {
				// Polls about once a second until a channel exists; the channel is only fetched
				// once the slot's status is no longer 0.
				while (channel == null && powerFlag.getFlag() == 0) {
					try {
						Thread.sleep(1000); // 线程辅助判断
						if (Connect.status[threadID] != 0) {
							channel = conn.getChannel(threadID);
						}
						Thread.sleep(30);
					} catch (InterruptedException e) {
						logger.warn(this, e);
					}
				}
				// Fetched again on each pass, so the slot's current channel is used.
				channel = conn.getChannel(threadID);
				switch (Connect.status[threadID]) {
				case 0:
					Thread.sleep(1000);
					break;
				case 1:
					Thread.sleep(1000);
					break;
				// Only status 2 reads from the socket, and each pass handles at most one frame.
				case 2:
					if (channel.isOpen())
						this.getMsg(channel, containCount);
					break;
				// Flag 1 ends this loop, and the check after the loop then exits the whole JVM.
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
		if (powerFlag.getFlag() == 1) {
			System.exit(0);
		}
	}

	/**
	 * 从网关接收信息
	 * 
	 * @param channel
	 */
	private void getMsg(SocketChannel channel, int containCount) {
		logger
				.debug("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@get Mms MsG was run"
						+ channel.isOpen());
		try {
			ByteBuffer bb = ByteBuffer.allocate(12);

			// A single read is used, so a header split across two reads is treated as a broken
			// connection rather than being completed.
			int nbytes = channel.read(bb);
			bb.flip();
			if (nbytes > 0) {
				if (nbytes != bb.capacity()) {
					logger.warn("nbytes=" + nbytes + ", socket read error! head");
					powerFlag.setConnFlag(1);
					conn.status[threadID] = 0;
					return;
				}
				choosePool(channel, bb, containCount);

			} else if (nbytes == 0) {
				Thread.sleep(1000);
			} else { // nbytes<0
				powerFlag.setConnFlag(1);
				conn.status[threadID] = 0;
			}
		} catch (Exception e) {
			powerFlag.setConnFlag(1);
			conn.status[threadID] = 0;
			logger.error(this, e);
		}
	}

	/**
	 * 选择消息池
	 * 
	 * @param channel
	 * @param bb
	 */
	private void choosePool(SocketChannel channel, ByteBuffer bb,
			int containCount) {
		try {
			MsgHead head = new MsgHead();
			// ByteBuffer is big-endian by default, so the fields are read as network-order ints.
			// len includes the 12 header bytes.
			head.len = bb.getInt();
			head.commandid = bb.getInt();
			head.seqno = bb.getInt();

			bb = null;

			// Example: a submit response with len 21 needs a 9-byte body, which is one result byte
			// plus two ints. A header-only frame leaves bb null.
			if (head.len > 12) { // 说明有消息体
				bb = ByteBuffer.allocate(head.len - 12);

				int nbytes = head.len - 12;
				// Reads until the whole body has arrived. Each pass sizes its buffer to the
				// remaining bytes so that it never reads into the next frame. A read of 0 or -1 is
				// treated as a dead connection.
				while (nbytes != 0) {
					ByteBuffer inBb = ByteBuffer.allocate(nbytes);
					int readLen = channel.read(inBb);
					inBb.flip();
					if (readLen > 0) {
						bb.put(inBb);
						nbytes = nbytes - readLen;
					} else {
						logger.warn("socket read error! body");
						powerFlag.setConnFlag(1);
						conn.status[threadID] = 0;
						return;
					}
				}

				// Flipped so that the handlers read from the start of the body.
				bb.flip();
			}
			switch (head.commandid) {
			case VBOSS.APP_ACTIVE_TEST_RESP: // 激活检查应答
				logger.debug("activeTestResp");
				break;
			case VBOSS.APP_MMSSUBMIT_RESP: // 短信发送应答
				this.dealSubmitResp(head, bb, containCount);
				break;
			case VBOSS.APP_ACTIVE_TEST: // 激活检查
				this.dealActiveTest(head, bb, containCount);
				break;
			case VBOSS.APP_MMSDELIVER: // 上行短信
				this.dealDeliver(head, bb, containCount, head.len);
				break;
			default:
				logger.error("收到错误格式消息！");
			}
		} catch (Exception e) {
			logger.error(this, e);
		}
	}

	/**
	 * 处理提交应答信息
	 * 
	 * @param head
	 * @param bb
	 */
	private void dealSubmitResp(MsgHead head, ByteBuffer bb, int containCount) {
		// The body is one status byte followed by the gateway message id as two ints.
		byte submitResult = bb.get(); // 消息发送结果
		int msgid1=bb.getInt();//起始8位字符
		int msgid2=bb.getInt();//结束八位字符
		// A non-zero result does nothing here, so the saved submit stays in the queue.
		if (submitResult == 0) { // 如果发送成功
			MmsSUBMIT mtGet = new MmsSUBMIT();
			// Finds the submit that the send thread saved under the same sequence number; a
			// response with no match is dropped.
			mtGet = queue.getAndMoveSubmitSave(new Integer(head.getSeqno())) ;
			MmsSUBMIT_RESP mmsSUBMIT_RESP;
			if (mtGet != null) {
				mmsSUBMIT_RESP = new MmsSUBMIT_RESP();
				mmsSUBMIT_RESP.setHead(head);
				mmsSUBMIT_RESP.setFromaddr(mtGet.getSenderAddress());
				mmsSUBMIT_RESP.setTo(mtGet.getTo());
				mmsSUBMIT_RESP.setSubject(mtGet.getSubject());
				mmsSUBMIT_RESP.setSubmitResult(submitResult);
				// Each int becomes eight zero-padded hex digits; for example, 1 and 255 give
				// 00000001000000ff.
				mmsSUBMIT_RESP.setSubmitReserve(String.format("%08x%08x", msgid1, msgid2));
				mmsSUBMIT_RESP.setSendId(mtGet.getSendId());
				// 将应答加入彩信应答池
				if (msgPool.getSUBMITRespSize() < containCount) {
					//客户在config文件中配置是否往submitRespPool中推消息
					if ("1".equals(config.getUseSubmitResp())) {
						msgPool.addMmsSubmitResp(mmsSUBMIT_RESP);
					}
				} else {
					logger
							.error("MmsSubmitRespPool was full !!! The message was throw.");
				}
				logger.debug("MMS submit success:" + mmsSUBMIT_RESP.getSubmitReserve() + ","
						+ mmsSUBMIT_RESP.getSubmitResult() + ","
						+ mmsSUBMIT_RESP.getFromaddr() + ","
						+ mmsSUBMIT_RESP.getTo() + ","
						+ mmsSUBMIT_RESP.getSubject());
			}
		}
	}

	/**
	 * 处理上行短信下行应答 并将上行短信消息放入消息池
	 * 
	 * @param head
	 * @param bb
	 */
	private void dealDeliver(MsgHead head, ByteBuffer bb, int containCount, int len) {
		try {
			MmsDELIVER mmsdeliver = new MmsDELIVER();
			mmsdeliver.toDELIVER(bb,len);
			mmsdeliver.setHead(head);

			// 创建上行短信应答
			EXT resp = new EXT();
			// 21 bytes: the 12-byte header, one status byte of 0 and eight zero bytes.
			resp.head.len = 21;
			resp.head.commandid = VBOSS.APP_MMSDELIVER_RESP;
			resp.head.seqno = head.seqno;
			bb = ByteBuffer.allocate(resp.head.len);
			bb.putInt(resp.head.len);
			bb.putInt(resp.head.commandid);
			bb.putInt(resp.head.seqno);
			bb.put((byte) 0); // 上行短信应答状态
			bb.put(new byte[8]);
			bb.flip();
			resp.setBb(bb);

			// 将应答加入应答消息池
			if (msgPool.getExtPoolSize() < containCount) {
				msgPool.addEXT(resp);
			} else {
				logger.error("extPool was full !!!");
			}

			// 将上行短信加入彩信上行消息池
			if (msgPool.getDeliverPoolSize() < containCount) {
				// The two pool checks are independent: the reply can still be sent when the
				// deliver is dropped, and the reverse.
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
	 * 处理彩信激活检查 并将激活检查应答消息放入消息池
	 * 
	 * @param head
	 * @param bb
	 */
	private void dealActiveTest(MsgHead head, ByteBuffer bb, int containCount) {
		EXT activeTestresp = new EXT();
		// A header-only 12-byte reply that echoes the request's sequence number.
		activeTestresp.head.len = 12;
		activeTestresp.head.commandid = VBOSS.APP_ACTIVE_TEST_RESP;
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
