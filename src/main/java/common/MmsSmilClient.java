/*
 * Starts the SMIL MMS link in the same order as the plain MMS client: flag to 0, then the check,
 * send and receive threads. It connects with the same MMS port, user and password from Config, but
 * keeps its own power flag.
 */
package common;

import common.mmssmil.CheckMsgThread;
import common.mmssmil.MmsSmilPowerFlag;
import common.mmssmil.MmsSmilRecvMsgThread;
import common.mmssmil.MmsSmilSendMsgThread;

/**
 * 消息接收端 彩信(SMIL)，使用彩信的端口和用户
 */
public class MmsSmilClient {

	private Config config = Config.getInstance();

	private MmsSmilPowerFlag powerFlag = MmsSmilPowerFlag.getInstance();

	public void start() {
		/* 设置socket通讯条件 正常 */
		powerFlag.setFlag(0);

		// 缓存彩信(SMIL)检查 启动
		new CheckMsgThread().start();

		// Parsing the port can throw after the check thread has already started and the flag has
		// already been set to 0.
		new MmsSmilSendMsgThread(0, config.getSERVER_IP(), Integer.parseInt(config.getMMS_SERVER_PORT()),
				config.getUSERNAME_MMS(), config.getPASSWORD_MMS()).start();
		new MmsSmilRecvMsgThread(0).start();
	}

	/** 停止彩信(SMIL)接口 停止线程 */
	public void stop() {
		powerFlag.setFlag(1);
	}

	/** 暂停彩信(SMIL)接口 */
	public void pause() {
		powerFlag.setFlag(2);
	}
}
