/*
 * Singleton that keeps one socket channel per worker index, with the count set by THREADNUM, and
 * logs each channel in to the server. getConn drives a state loop for one index. State 0 sleeps
 * default_reConn ms, closes any old channel, opens a blocking TCP connection and writes the BIND
 * packet. State 1 reads the 12-byte response header, checks that it is APP_BIND_RESP with a body,
 * reads the body and, if its first byte is 0, moves to state 2 and sets connFlag to 0. Any failure
 * drops back to state 0, and the loop stops at state 2 or when the power flag becomes nonzero.
 */
package common.mmssmil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ResourceBundle;

import message.BIND;
import message.MsgHead;
import message.VBOSS;

import org.apache.log4j.Logger;

/**
 * 注意：必须与服务器连接成功才能对提交和接收资源进行调用
 * 
 * connect to ServerImp enter transToBINDSTATUS status, in this status, user information should be transformed.  
 * 设置sock为TCP阻塞模式的socket连接。
 * 
 * Connect represents connecting to ServerImp on network. Connection will be
 * established first to server,before data transmission. 建立与短消息中心的
 * socket连接，以传输数据开始前。
 */

//连接失败就进行重新连接，重新连接间隔由default_reConn配置
public class Connect {
	private static Logger logger = Logger.getLogger(Connect.class);

	private static Connect instance = new Connect();

	private SocketChannel[] channel;

	private Socket[] cSocket;

	// 用以记录连接的状态 0：表示刚创建与服务器尚未建立通道 1：表示服务器已连通同时发送bind命令
	// 2:表示bindingsucced:与服务器已连通同时绑插 success
	static int[] status;

	private ResourceBundle pro = ResourceBundle.getBundle("thirdparty");

	private MmsSmilPowerFlag powerFlag = MmsSmilPowerFlag.getInstance();

	public static Connect getInstance() {
		return instance;
	}

	public SocketChannel getConn(int threadID, String ip, int port, String userName, String passwd) {
		ByteBuffer bb = null;

		// Reset to 0 so every call reconnects and binds from scratch, even if this index was
		// already bound.
		status[threadID] = 0;
		while ((status[threadID] == 0 || status[threadID] == 1) && powerFlag.getFlag() == 0) {
			switch (status[threadID]) {
			case 0:
				synchronized (this) {
					try {
						// 连接失败比如mobile不在服务区接cpu时间
						Thread.sleep(Long.parseLong(pro.getString("default_reConn")));
						if (channel[threadID] != null) {
							channel[threadID].close();
							cSocket[threadID].close();
							channel[threadID] = null;
						}
						cSocket[threadID] = connectServer(ip, port);
						channel[threadID] = cSocket[threadID].getChannel();
						BIND bc = new BIND();
						bb = bc.getBIND(userName, passwd);
						// 写出bind数据包要尽量保证成功，否则exception接cpu时间。
						if (channel[threadID].write(bb) == bb.capacity()) {
							status[threadID] = 1;
						}
					} catch (Exception e) {
						status[threadID] = 0;
						logger.error(this, e);
					}
				}
				break;
			case 1:// 与服务器已连通同时发送bind命令
				try {
					// 读取数据不成功会exception接cpu时间
					bb = ByteBuffer.allocate(12);
					int nbytes = channel[threadID].read(bb);
					// A zero-byte read keeps state 1 and retries after 30 ms without reconnecting.
					if (nbytes == 0) {
						Thread.sleep(30);
						continue;
					}
					bb.flip();

					// A short header, or -1 at end of stream, sends the loop back to connecting.
					if (nbytes != bb.capacity()) {
						logger.warn("receive bindresp error!");
						status[threadID] = 0;
						Thread.sleep(Long.parseLong(pro.getString("default_reConn")));
						continue;
					}
					// commandid = 0x80000000
					MsgHead head = new MsgHead();
					head.len = bb.getInt();
					head.commandid = bb.getInt();
					head.seqno = bb.getInt();
					logger.debug("head.len=" + head.len);
					bb = null;
					// head.len counts the 12 header bytes, so a len of 13 leaves a 1-byte body; 12
					// or less leaves no status byte to read.
					if (head.len <= 12 || head.commandid != VBOSS.APP_BIND_RESP) {
						logger.debug("receive not bindresp");
						status[threadID] = 0;
						continue;
					}
					// 读取消息体！！！
					bb = ByteBuffer.allocate(head.len - 12);
					nbytes = channel[threadID].read(bb);
					logger.debug("nbytes=" + nbytes);
					bb.flip();
					if (nbytes != bb.capacity()) {
						logger.warn("receive bindresp error! body");
						status[threadID] = 0;
						Thread.sleep(Long.parseLong(pro.getString("default_reConn")));
						continue;
					}

					byte bindStatus = bb.get();
					if (bindStatus == 0) {
						logger.debug("bind success:status=" + bindStatus);
						logger.info("connection success.");
						status[threadID] = 2;
						
						powerFlag.setConnFlag(0);
					} else {
						logger.debug("bind failt:status=" + bindStatus);
						logger.info("*************bind failure for MMS's usename and passwd was wrong.!!!!! *****");
						// 绑定不上时等待后再重试
						status[threadID] = 0;
						Thread.sleep(Long.parseLong(pro.getString("default_reConn")));
					}
				} catch (Exception e) {
					status[threadID] = 0;
					logger.error(this, e);
					try {
						Thread.sleep(Long.parseLong(pro.getString("default_reConn")));
					} catch (Exception ee) {
					}
				}
				break;

			default:
				break;
			}

		}
		// May be null if the loop ends on the power flag before any connection was opened.
		return channel[threadID];
	}

	private Connect() {
		// Every threadID passed to the other methods must lie in 0..THREADNUM-1.
		int num = Integer.parseInt(pro.getString("THREADNUM"));
		status = new int[num];
		cSocket = new Socket[num];
		channel = new SocketChannel[num];
	}

	// 以下是java socket编程
	private Socket connectServer(String ip, int port) throws Exception {
		InetSocketAddress addr = new InetSocketAddress(ip, port);
		SocketChannel channel = SocketChannel.open();
		// In blocking mode connect returns only once the connection is made, so the finishConnect
		// loop below ends on its first check.
		channel.configureBlocking(true);
		try {
			channel.connect(addr);
		} catch (Exception e) {
			channel.close(); // 连接失败时关闭通道
			throw e;
		}
		while (!channel.finishConnect())
			Thread.sleep(10);
		logger.debug("connection has been established!...");
		return channel.socket();
	}

	/**
	 * Uses the same monitor as the reconnect step in getConn, so closing and reopening a slot do
	 * not interleave.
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
		return this.channel[threadID];
	}

	public void setChannel(int threadID, SocketChannel channel) {
		this.channel[threadID] = channel;
	}
}
