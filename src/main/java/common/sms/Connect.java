/*
 * Opens and binds a socket connection to the server, one slot per thread id, and lets callers
 * close or replace the channel in a slot. getConn runs a small state machine on status. State 0
 * waits the reconnect delay, reopens the socket and writes a BIND; state 1 reads the bind
 * response; state 2 means bound and ends the loop, which also ends when the power flag leaves 0.
 * The constructor sizes the slot arrays once and always uses one slot, so only thread id 0 is
 * valid.
 */
package common.sms;

import common.Config;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import message.BIND;
import message.MsgHead;
import message.VBOSS;

import org.apache.log4j.Logger;

public class Connect {
	private static Logger logger = Logger.getLogger(Connect.class);
	
	private static Connect instance = new Connect();
	
	private SocketChannel[] channel;
	private Socket[] cSocket;
	/**
	 * Per-slot state for getConn: 0 means reconnect, 1 means awaiting the bind response, 2 means
	 * bound. It is static, so it is shared through the class.
	 */
	static int[] status;
	
	private Config config = null;
	private PowerFlag powerFlag = PowerFlag.getInstance();
	
	public static Connect getInstance(){
		return instance;
	}
	
	public SocketChannel getConn(int threadID, String ip, int port, String userName, String passwd) {
		//需要加上socket超时，不然关闭不了
		ByteBuffer bb = null;
		status[threadID] = 0;
		while (status[threadID] == 0 || status[threadID] == 1) {
			if(powerFlag.getFlag() != 0)
				break;
			switch ( status[threadID]) {
			case 0:
				// Locks the same monitor as closeConn, so closing and reopening one slot never
				// interleave.
				synchronized(this){
					try {	
						// The delay also comes before the first attempt, so every connect waits
						// default_reConn milliseconds.
						Thread.sleep(Long.parseLong(config.getDefault_reConn()));
						if (channel[threadID] != null) {
							channel[threadID].close();
							cSocket[threadID].close();
							channel[threadID] = null;
						}
						cSocket[threadID] = this.connectServer(ip, port);
						channel[threadID] = cSocket[threadID].getChannel();
						bb = new BIND().getBIND(userName, passwd);						
						// The whole BIND must go out in one write; a short write leaves status 0
						// and the cycle repeats.
						if (channel[threadID].write(bb) == bb.capacity()) {
							status[threadID] = 1;
						}
	
					} catch (Exception e) {
						status[threadID] = 0;
						logger.error(this, e);

					}
					
					
					// This break leaves the switch, so control returns to the while test instead
					// of falling into case 1.
					break;
				}
			case 1:

				try {
					bb = ByteBuffer.allocate(12);
					int nbytes = channel[threadID].read(bb);
					if (nbytes == 0) {
						Thread.sleep(30);
						continue;
					}
					bb.flip();
					// A short read, or -1 at end of stream, counts as a failed bind and restarts
					// from state 0.
					if (nbytes != bb.capacity()) {
						logger.warn("receive bindresp error!");
						status[threadID] = 0;
						Thread.sleep(Long.parseLong(config.getDefault_reConn()));
						continue;
					}
					MsgHead head = new MsgHead();
					// ByteBuffer reads big-endian by default, so the three header ints are taken
					// in network byte order.
					head.len = bb.getInt();
					head.commandid = bb.getInt();
					head.seqno = bb.getInt();
					logger.debug("head.len=" + head.len+" head.seqno:"+head.seqno);
					bb = null;

					// head.len includes the 12 header bytes, so the body is len minus 12; for
					// example, 13 gives a one-byte body that holds the bind status. Bodies larger
					// than the receive buffer are refused.
					if (head.len > 12 && head.commandid == VBOSS.APP_BIND_RESP) { //bindresp
						if (head.len - 12 > cSocket[threadID].getReceiveBufferSize()) {
							logger.warn("receive bindresp error! body length=" + head.len);
							status[threadID] = 0;
							Thread.sleep(Long.parseLong(config.getDefault_reConn()));
							continue;
						}
						bb = ByteBuffer.allocate(head.len - 12);
						nbytes = channel[threadID].read(bb);
						logger.debug("nbytes=" + nbytes);
						bb.flip();
						if (nbytes != bb.capacity()) {
							logger.warn("receive bindresp error! body");
							status[threadID] = 0;
							Thread.sleep(Long.parseLong(config.getDefault_reConn()));
							continue;
						}
						byte bindStatus = bb.get();
						// Status byte 0 means bound: state 2 ends the loop, and connFlag 0 tells
						// PowerFlag readers that the link is up.
						if (bindStatus == 0) {
							logger.debug("bind success:status=" + bindStatus);

							logger.info("connection success.");
							status[threadID] = 2;
							powerFlag.setConnFlag(0);

						} else {
							logger.debug("bind failt:status=" + bindStatus);
							logger.info("*************bind failure for SMS's usename and passwd was wrong or by you stop.!!!!! *****");
							status[threadID] = 0;
							Thread.sleep(Long.parseLong(config.getDefault_reConn()));
						}
					} else {
						logger.debug("receive not bindresp");
						status[threadID] = 0;
					}


				} catch (Exception e) {
					status[threadID] = 0;
					logger.error(this, e);
					try {
						Thread.sleep(Long.parseLong(config.getDefault_reConn()));
					} catch (Exception e1) {
					}
				}
				break;
			}

		}

		// This may be null or unbound if the loop ended because the power flag changed.
		return channel[threadID];

	}

	public Connect() {
		int num = 1;
		try {
			 this.config = Config.getInstance();
			 num = 1;
		} catch (Exception e) {
			logger.info("The API's property was not found!!!!!" + e);
		}
		status = new int[num];
		cSocket = new Socket[num];
		channel = new SocketChannel[num];
	}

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
	
	
	public void closeConn(int threadID) {
		try {
			
			synchronized(this){
				if (channel[threadID] != null) {
					channel[threadID].close();
					logger.debug("channel closed;");
					cSocket[threadID].close();
					logger.debug(cSocket[threadID]+"："
							+ "was close；");
					channel[threadID] = null;
				}				
			}
		
		} catch (Exception e) {
			logger.error(this, e);
		}
	}

	public SocketChannel getChannel(int threadID) {
		return channel[threadID];
	}

	public void setChannel(int threadID, SocketChannel channel) {
		this.channel[threadID] = channel;
	}

}
