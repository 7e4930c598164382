/*
 * Starts the MMS link by setting the shared MMS power flag to 0, then starting a check thread, a
 * send thread and a receive thread. stop and pause only write 1 or 2 to that same flag; they do
 * not join or interrupt the threads.
 */
package common;

import common.mms.CheckMsgThread;
import common.mms.MmsPowerFlag;
import common.mms.MmsRecvMsgThread;
import common.mms.MmsSendMsgThread;

/**
 * 消息接收端 彩信，使用彩信的端口和用户
 */
public class MmsClient {

	private Config config = Config.getInstance();

	private MmsPowerFlag powerFlag = MmsPowerFlag.getInstance();

	public void start() {
		/* 设置socket通讯条件 正常 */
		powerFlag.setFlag(0);

		// 缓存彩信检查 启动
		new CheckMsgThread().start();

		// Integer.parseInt throws if the configured MMS port is not numeric, and by then the flag
		// is already 0 and the check thread is already running.
		new MmsSendMsgThread(0, config.getSERVER_IP(), Integer.parseInt(config.getMMS_SERVER_PORT()),
				config.getUSERNAME_MMS(), config.getPASSWORD_MMS()).start();
		new MmsRecvMsgThread(0).start();
	}

	/** 停止彩信接口 停止线程 */
	public void stop() {
		powerFlag.setFlag(1);
	}

	/** 暂停彩信接口 */
	public void pause() {
		powerFlag.setFlag(2);
	}
}
