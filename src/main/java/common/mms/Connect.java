/*
 * Opens the gateway connection and binds it, keeping one socket and channel per thread slot.
 * getConn drives a small state machine: connect and write a BIND, then read the bind response,
 * repeating until the response reports success or the power flag leaves 0. The constructor makes
 * the arrays one slot long, so only threadID 0 is valid. The connect phase is synchronized on the
 * singleton, as is closeConn, while reading the response is not. A successful bind sets connFlag
 * to 0, and most failures wait default_reConn ms before the next try.
 */
package common.mms;

import common.Config;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import message.BIND;
import message.MsgHead;
import message.VBOSS;

import org.apache.log4j.Logger;

// 建立连接类，设计为单例模式
public class Connect {
	/**
	 * CONNSTATUS means open a socket and send BIND, TRYBINDSTATUS means wait for the response, and
	 * CONNECTED ends the loop in getConn.
	 */
	private static final int CONNSTATUS = 0;
	private static final int TRYBINDSTATUS = 1;
	private static final int CONNECTED = 2;

	private static Logger logger = Logger.getLogger(Connect.class);
	private static Config config = Config.getInstance();
	private static Connect instance = new Connect();// 唯一实例
	private SocketChannel[] channel;
	private Socket[] cSocket;
	/**
	 * Static and package-visible, so other classes in common.mms can read a slot's state; getConn
	 * resets the slot to CONNSTATUS on entry.
	 */
	static int[] status;
	private MmsPowerFlag powerFlag = MmsPowerFlag.getInstance();

	public static Connect getInstance() {
		return instance;
	}

	/**
	 * If the power flag becomes nonzero first, the loop stops and whatever channel the slot holds
	 * is returned, possibly null or not yet bound.
	 */
	public SocketChannel getConn(int threadID, String ip, int port,
			String userName, String passwd) {
		/*
		 * 参数说明：threadID--现成ID ip--SMG的IP地址 port--短信网关端口号
		 */
		ByteBuffer bb = null;
		status[threadID] = CONNSTATUS;
		while ((status[threadID] == CONNSTATUS || status[threadID] == TRYBINDSTATUS)
				&& powerFlag.getFlag() == 0) {

			switch (status[threadID]) {
			case CONNSTATUS:
				synchronized (this) {
					try {
						// The delay comes before every attempt, including the first one.
						Thread.sleep(Long.parseLong(config.getDefault_reConn()));
						// 创建连接之前最好将原先已经存在的连接关闭或者释放
						if (channel[threadID] != null) {
							channel[threadID].close();
							cSocket[threadID].close();
							channel[threadID] = null;
						}
						cSocket[threadID] = connectServer(ip, port);
						channel[threadID] = cSocket[threadID].getChannel();
						bb = (new BIND()).getBIND(userName, passwd);
						// Only a write of the whole BIND moves on to waiting for the response; a
						// short write leaves the state unchanged, so the next round reconnects.
						if (channel[threadID].write(bb) == bb.capacity()) {
							status[threadID] = TRYBINDSTATUS;
						}
					} catch (Exception e) {
						status[threadID] = CONNSTATUS;
						logger.error(this, e);
					}
				}
				break;
			case TRYBINDSTATUS:
				try {
					// Reads the fixed 12-byte header: length, command id and sequence number, each
					// a big-endian 4-byte int as ByteBuffer reads by default.
					bb = ByteBuffer.allocate(12);
					int nbytes = channel[threadID].read(bb);
					if (nbytes == 0) {
						Thread.sleep(30);
						break;
					}
					bb.flip();
					// A partial header, or -1 at end of stream, counts as a failed bind and forces
					// a reconnect.
					if (nbytes != bb.capacity()) {
						logger.warn("receive bindresp error!");
						status[threadID] = CONNSTATUS;
						Thread.sleep(Long.parseLong(config.getDefault_reConn()));
						break;
					} else {
						MsgHead head = new MsgHead();
						head.len = bb.getInt();
						head.commandid = bb.getInt();
						head.seqno = bb.getInt();
						logger.debug("head.len=" + head.len);

						bb = null;
						// 0x80000000 为绑定响应
						if (head.len > 12
								&& head.commandid == VBOSS.APP_BIND_RESP) {
							// The body length is the total length minus the header; for len 13
							// that is one byte, read into a buffer of min(remaining, 1024).
							int remaining = head.len - 12;
							bb = ByteBuffer.allocate(Math.min(remaining, 1024));
							byte bindStatus = 0;
							nbytes = 0;
							while (remaining > 0) {
								bb.clear();
								// Capping the limit at remaining keeps each read from taking bytes
								// beyond this response.
								bb.limit(Math.min(remaining, bb.capacity()));
								int n = channel[threadID].read(bb);
								if (n <= 0) {
									break;
								}
								// Only the first body byte matters: it is the bind status, taken
								// from the first chunk read.
								if (nbytes == 0) {
									bindStatus = bb.get(0);
								}
								nbytes += n;
								remaining -= n;
							}
							logger.debug("nbytes=" + nbytes);
							if (remaining > 0) {
								logger.warn("receive bindresp error! body");
								status[threadID] = CONNSTATUS;
								Thread.sleep(Long.parseLong(config
										.getDefault_reConn()));
							} else {
								// Status 0 is success; any other value is logged as wrong
								// credentials and retried after the delay.
								if (bindStatus == 0) {
									logger.debug("bind success:status="
											+ bindStatus);
									logger.info("connection success.");
									status[threadID] = CONNECTED; // 状态改为已连接
									// 连接成功标志位置为0
									powerFlag.setConnFlag(0);
								} else {
									// 密码错误的情况
									logger.debug("bind failt:status="
											+ bindStatus);
									logger
											.info("*************bind failure for MMS's usename and passwd was wrong.!!!!! *****");
									status[threadID] = CONNSTATUS;
									Thread.sleep(Long.parseLong(config
											.getDefault_reConn()));
								}
							}
						} else {
							// A wrong command id, or a length of 12 or less, falls back to
							// connecting; the delay at the start of CONNSTATUS still spaces the
							// retry.
							logger.debug("receive not bindresp");
							status[threadID] = CONNSTATUS;
						}
					}
				} catch (Exception e) {
					status[threadID] = CONNSTATUS;
					logger.error(this, e);
					try {
						Thread.sleep(Long.parseLong(config.getDefault_reConn()));
					} catch (Exception e1) {
					}
				}
				break;
			default:
			}
		}
		return channel[threadID];
	}

	private Connect() {
		int num = 1;
		status = new int[num];
		cSocket = new Socket[num];
		channel = new SocketChannel[num];
	}

	/**
	 * On a failed connect the new channel is closed before the error is rethrown, so no half-open
	 * channel is left behind.
	 */
	private Socket connectServer(String ip, int port) throws Exception {
		InetSocketAddress addr = new InetSocketAddress(ip, port);
		SocketChannel channel = SocketChannel.open();
		channel.configureBlocking(true);
		try {
			channel.connect(addr);
		} catch (Exception e) {
			channel.close(); // 连接失败时关闭通道
			throw e;
		}
		while (!channel.finishConnect()) {
			Thread.sleep(10);
		}
		logger.debug("connection has been established!...");
		return channel.socket();
	}

	/**
	 * The null check makes repeated calls harmless; errors are logged and swallowed.
	 */
	public void closeConn(int threadID) {
		try {
			synchronized (this) {
				if (channel[threadID] != null) {
					channel[threadID].close();
					logger.debug("channel closed;");
					cSocket[threadID].close();
					logger.debug(cSocket[threadID] + "：was close；");
					channel[threadID] = null;
				}
			}
		} catch (Exception e) {
			logger.error(this, e);
			System.out.println("&&&&&&&&&&&&&出现异常&&&&&&&&&&&&&&&&&&&&&&&&&&");
		}
	}

	public SocketChannel getChannel(int threadID) {
		return channel[threadID];
	}

	/**
	 * Replaces the slot without closing whatever channel it held.
	 */
	public void setChannel(int threadID, SocketChannel channel) {
		this.channel[threadID] = channel;
	}
}
