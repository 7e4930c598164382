/*
 * Starts the WAP Push link: it sets the WAP Push power flag to 0, then starts the check, send and
 * receive threads. The send thread uses the WAP Push port and credentials from Config. stop and
 * pause only set the flag to 1 or 2.
 */
package common;

import common.wappush.CheckMsgThread;
import common.wappush.WapPushPowerFlag;
import common.wappush.WapPushRecvMsgThread;
import common.wappush.WapPushSendMsgThread;

/**
 * 消息接收端 WapPush
 */
public class WapPushClient {

	private Config config = Config.getInstance();

	private WapPushPowerFlag powerFlag = WapPushPowerFlag.getInstance();

	public void start() {
		/* 设置socket通讯条件 正常 */
		powerFlag.setFlag(0);

		// 缓存WapPush检查 启动
		new CheckMsgThread().start();

		// A non-numeric WAP Push port makes parseInt throw here, after the flag is set and the
		// check thread is already running.
		new WapPushSendMsgThread(0, config.getSERVER_IP(), Integer.parseInt(config.getWapPush_SERVER_PORT()),
				config.getUSERNAME_WAPPUSH(), config.getPASSWORD_WAPPUSH()).start();
		new WapPushRecvMsgThread(0).start();
	}

	/** 停止WapPush接口 停止线程 */
	public void stop() {
		powerFlag.setFlag(1);
	}

	/** 暂停WapPush接口 */
	public void pause() {
		powerFlag.setFlag(2);
	}
}
