/*
 * Singleton that opens a blocking TCP channel to the gateway and performs the BIND login, retrying
 * until the bind reply reports success or the power flag stops the module. getConn drives a
 * per-slot status machine (0 no connection, 1 BIND sent, 2 bound). closeConn takes the same
 * instance lock as the reconnect step, so a slot's channel and socket are not closed and replaced
 * at the same time. The constructor sizes every array to one slot, so threadID 0 is the only valid
 * index.
 */
package common.wappush;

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
	private static Config config = Config.getInstance();
	private static Connect instance = new Connect();
	
	/**网络连接*/
	private SocketChannel[] channel;
	private Socket[] cSocket;
	
	/**
	 * Static but allocated in the private constructor; indexed by threadID like the two arrays
	 * above.
	 */
	static int[] status;  //0无连接，1连接已建立，2长连接已建立
	
	private WapPushPowerFlag powerFlag = WapPushPowerFlag.getInstance();
	
	public static Connect getInstance() {
		return instance;
	}
	
	public SocketChannel getConn(int threadID,String ip, int port, String userName,
			String passwd) {
		ByteBuffer bb = null;

		// Each call starts from state 0. The loop ends on status 2 or when the power flag becomes
		// non-zero, so if the module stops first the returned channel can be null or one that is
		// not yet bound.
		status[threadID] = 0;
		while ((status[threadID] == 0 || status[threadID] == 1) && powerFlag.getFlag() == 0) {
			switch (status[threadID]) {
			case 0:// 无连接，发送connect请求
				synchronized(this) {
					try {
						// Waits the configured reconnect delay before every attempt, including the
						// first, then discards any previous channel and socket.
						Thread.sleep(Long.parseLong(config.getDefault_reConn()));
						if (channel[threadID] != null) {
							channel[threadID].close();
							cSocket[threadID].close();
							channel[threadID] = null;
						}
	
						cSocket[threadID] = connectServer(ip, port);
						channel[threadID] = cSocket[threadID].getChannel();
	
						bb = new BIND().getBIND(userName, passwd);
						// Moves on to reading the reply only when the whole BIND buffer went out
						// in one write; otherwise the next loop retries the connect.
						if (channel[threadID].write(bb) == bb.capacity())
							status[threadID] = 1;
	
					} catch (Exception e) {
						status[threadID] = 0;
						logger.error(this, e);
					}
				}
				break;
			case 1:
				//接收绑定应答消息
				try {
					// The bind reply header is three 4-byte ints: length, command id and sequence
					// number.
					bb = ByteBuffer.allocate(12);
					int nbytes = channel[threadID].read(bb);
					if(nbytes == 0){
						Thread.sleep(30);
						continue;						
					}
					bb.flip();
					// A short header read is treated as a failed bind, and the connection is
					// rebuilt after the reconnect delay.
					if(nbytes != bb.capacity()) {
						logger.warn("receive bindresp error!");
						status[threadID] = 0;
						Thread.sleep(Long.parseLong(config.getDefault_reConn()));
						continue;
					}
					
					MsgHead head = new MsgHead();
					head.len = bb.getInt();
					head.commandid = bb.getInt();
					head.seqno = bb.getInt();								
					logger.debug("head.len=" + head.len);
					
					bb = null;
					// 绑定应答的命令字为0x80000000
					if(head.len > 12 && head.commandid == VBOSS.APP_BIND_RESP){
						bb = ByteBuffer.allocate(head.len - 12);
						nbytes = channel[threadID].read(bb);
						logger.debug("nbytes=" + nbytes);						
						bb.flip();
						if(nbytes == bb.capacity()) {
							byte bindStatus = bb.get();
							if (bindStatus == 0) {
								logger.debug("bind success:status=" + bindStatus);
								logger.info("connection success.");
								status[threadID] = 2;// 网关已验证
								// Tells the rest of the module that the gateway connection is up.
								powerFlag.setConnFlag(0);
							} else {
								logger.debug("bind failt:status=" + bindStatus);
								logger.info("*************bind failure for WapPush's usename and passwd was wrong.!!!!! *****");
								status[threadID] = 0;
								Thread.sleep(Long.parseLong(config.getDefault_reConn()));
								continue;
							}
						}else {
							logger.warn("receive bindresp error! body");
							status[threadID] = 0;
							Thread.sleep(Long.parseLong(config.getDefault_reConn()));
						}
					}else {
						logger.debug("receive not bindresp");
						status[threadID] = 0;
					}
				} catch (Exception e) {					
					status[threadID] = 0;
					logger.error(this,e);
					try {						
						Thread.sleep(Long.parseLong(config.getDefault_reConn()));						
					} catch (Exception ev) {
					}
				}
				break;
			} // end status
		} // end inside while
		return channel[threadID];
	}

	private Connect() {
		int num = 1;
		status = new int[num];
		cSocket = new Socket[num];
		channel = new SocketChannel[num];
	}

	/**
	 *  连接短信网关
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

		// With the channel in blocking mode, connect returns once connected, so this loop normally
		// ends at once.
		while (!channel.finishConnect()) {
			Thread.sleep(10);
		}

		// 取得和SocketChannel相关联的Socket对象.
		Socket cSocket = channel.socket();
		logger.debug("connection has been established!...");

		return cSocket;
	}

	/**
	 * Closes and clears the slot under the same lock getConn uses while reconnecting; an already
	 * cleared slot is left alone.
	 */
	public void closeConn(int threadID) {
		try {
			synchronized(this) {
				if (channel[threadID] != null) {
					channel[threadID].close();		
					logger.debug("channel closed;");
					cSocket[threadID].close();
					logger.debug(cSocket[threadID] + "：was close；");
					channel[threadID]=null; 
				} 
			}
		} catch (Exception e) {
			logger.error(this,e);
		}
	}
	
	public SocketChannel getChannel(int threadID) {
		return channel[threadID];
	}
	
	public void setChannel(int threadID,SocketChannel channel) {
		this.channel[threadID] = channel;
	}
	
	
}
