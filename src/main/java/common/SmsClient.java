/*
 * Starts and controls the SMS client threads. The constructor reads the thread count, server
 * address, port and login from the "thirdparty" bundle. start then writes 0 to the PowerFlag
 * object, starts one message-check thread and one long-message thread, and then starts one send
 * thread and one receive thread for each configured thread index. stop and pause only write 1 or 2
 * to the same flag object.
 */
package common;

import common.sms.CheckLongSmsThread;
import common.sms.CheckMsgThread;
import common.sms.PowerFlag;
import common.sms.SmsRecvMsgThread;
import common.sms.SmsSendMsgThread;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * 消息接收端 短信
 */
public class SmsClient {

	/**
	 * Used only inside the constructor.
	 */
	private ResourceBundle pro = null;

	private static Logger logger = Logger.getLogger("SmsClent.class");// 日志工具类

	/** 短信运行线程数 */
	private String THREADNUM = "1";

	/** 服务器IP地址 */
	private String SERVER_IP = "";

	/** 服务器端口号 */
	private String SERVER_PORT = "7890";

	/** 登陆用户名 */
	private String USERNAME = "";

	/** 登陆密码 */
	private String PASSWD = "";

	/** 初始化一个正常标志对象 */
	private PowerFlag powerFlag = PowerFlag.getInstance();

	/**
	 * Call this after construction, because it uses the values the constructor loaded.
	 * Integer.parseInt throws NumberFormatException on non-numeric THREADNUM or SERVER_PORT text
	 * after the flag has been set to 0 and before any thread starts.
	 */
	public void start() {

		/* 设置socket通讯条件 正常 */
		powerFlag.setFlag(0);

		/* 短信运行线程数 */
		int iTHREADNUM = Integer.parseInt(THREADNUM);

		// Clamps non-positive counts, so "0" or "-3" still starts one send and one receive thread.
		if (iTHREADNUM <= 0) {
			iTHREADNUM = 1;
		}

		/* 服务器端口号 */
		int iSERVER_PORT = Integer.parseInt(SERVER_PORT);
		// A port of "0" or a negative port falls back to 7890, the same value as the field
		// default.
		if (iSERVER_PORT <= 0) {
			iSERVER_PORT = 7890;
		}

		// 缓存短信检查 启动
		new CheckMsgThread().start();

		// 长短信重组 启动
		new CheckLongSmsThread().start();

		// Index i is passed to both threads, so the send and receive threads of a pair share the
		// same number, from 0 up to iTHREADNUM-1.
		for (int i = 0; i < iTHREADNUM; i++) {
			// 短信发送处理 启动
			new SmsSendMsgThread(i, SERVER_IP, iSERVER_PORT, USERNAME, PASSWD).start();
			// 短信接收处理 启动
			new SmsRecvMsgThread(i).start();
		}
	}

	public SmsClient() {
		// All five keys are read in one try block, so the first missing key stops the rest. For
		// example, without SERVER_PORT the fields USERNAME and PASSWD stay "".
		try {

			// 获取java.util.ResourceBundle属性接口
			pro = ResourceBundle.getBundle("thirdparty");

			// 短信运行线程数
			this.THREADNUM = pro.getString("THREADNUM");

			// 服务器IP地址
			this.SERVER_IP = pro.getString("SERVER_IP");

			// 服务器端口号
			this.SERVER_PORT = pro.getString("SERVER_PORT");
			// 用户名
			this.USERNAME = pro.getString("USERNAME");
			// 密码
			this.PASSWD = pro.getString("PASSWORD");
			// The password is printed as a fixed mask rather than its value.
			System.out.println(" THREADNUM: " + this.THREADNUM + " " + " SERVER_IP: " + this.SERVER_IP + " USERNAME: "
					+ this.USERNAME + " PASSWD: " + "******");
		} catch (Exception e) {
			logger.info("The API's property was not found!!" + e);
		}

	}

	/** 停止短信接口 停止线程 */
	public void stop() {
		// Writes 1 to the flag object; this method itself stops no thread.
		this.powerFlag.setFlag(1);
	}

	/**
	 * 暂停短信接口
	 * 
	 */
	public void pause() {
		// Writes 2 to the flag object; start writes 0 to it again.
		this.powerFlag.setFlag(2);
	}

	public String getSERVER_IP() {
		return SERVER_IP;
	}

	public void setSERVER_IP(String server_ip) {
		SERVER_IP = server_ip;
	}

	public String getTHREADNUM() {
		return THREADNUM;
	}

	public void setTHREADNUM(String threadnum) {
		THREADNUM = threadnum;
	}

	public String getUSERNAME() {
		return USERNAME;
	}

	public void setUSERNAME(String username) {
		USERNAME = username;
	}

	public String getPASSWD() {
		return PASSWD;
	}

	public void setPASSWD(String passwd) {
		PASSWD = passwd;
	}

}
