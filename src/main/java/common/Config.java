/*
 * Loads the connection, account and message-handling settings of the client from the "thirdparty"
 * resource bundle into one shared object. Every setting starts from a built-in default and is
 * replaced only when the bundle has a key with the same name. All values are kept as strings, so
 * callers parse them themselves. Code reaches the shared object through getInstance, and the
 * setters change the values that later callers read.
 */
package common;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * 配置信息静态类
 */
public class Config {
	/**
	 * Declared before the static config field on purpose: static initializers run in text order,
	 * so the logger is already set when that field's initializer runs the constructor. Swapping
	 * the two lines would make any log call in the constructor hit a null logger.
	 */
	private static Logger logger = Logger.getLogger("Config.class");// 日志工具类

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares this object. The constructor is still public, so new Config() builds a separate
	 * object that reads the bundle again and does not see changes made through setters on this
	 * one.
	 */
	private static Config config = new Config(); // 配置信息类

	/**
	 * Returns the same object on every call.
	 */
	public static Config getInstance() {
		return config;
	}

	/** 属性值获取接口 */
	private ResourceBundle pro = null;

	/** 服务端IP地址 */
	private String SERVER_IP = "";

	/**
	 * Default used when the bundle has no ACTIVETEST_INTERVAL key. Like every value here it is
	 * kept as text, so an entry such as "abc" is stored as is and only fails where a caller parses
	 * it.
	 */
	private String ACTIVETEST_INTERVAL = "30";
	/** 用户名 */
	private String USERNAME = "";

	/** 密码 */
	private String PASSWORD = "";

	/** 端口 */
	private String SERVER_PORT = "7890";

	/** 短信运行线程数 */
	private String THREADNUM = "1";

	/** 业务ID */
	private String INTERSERVICEID = "10";

	/** 各线程处理多媒体的用户名 */
	private String USERNAME_MMS = "";

	/** 密码 */
	private String PASSWORD_MMS = "";

	/** 端口 */
	private String MMS_SERVER_PORT = "7891";

	/** 彩信运行线程数 */
	private String MMS_THREADNUM = "1";

	/** 彩信业务ID */
	private String MMS_INTERSERVICEID = "5";

	/** 彩信最大附件数 */
	private String MAX_APPENDIX = "20";

	/** 彩信最大附件大小 */
	private String MAX_SIZE = "100";

	/** 各线程处理WapPush的用户名 */
	private String USERNAME_WAPPUSH = "";

	/** WapPush密码 */
	private String PASSWORD_WAPPUSH = "";

	/** WapPush端口 */
	private String WapPush_SERVER_PORT = "7892";

	/** WapPush运行线程数 */
	private String WapPush_THREADNUM = "1";

	/** WapPush业务ID */
	private String WapPush_INTERSERVICEID = "10";

	/** 长短信充值界限 */
	private String longSms_Len = "670";

	/** 余额预充值不足 */
	private String default_poolNum = "500";

	/** 每条短信所占用的余额 */
	private String fluxNum = "100";

	/** 提交限制间隔 */
	private String default_submitSleep = "0";

	/** 重发次数 */
	private String resend_Count = "1";

	/** 重连等待 */
	private String default_reConn = "1000";

	/** 是否使用短信发送应答 */
	private String useSubmitResp = "0";

	/** 处理响应结果时的超时时间(重复验证) */
	private String overtime = "600000";

	/** 检查消息缓存是否启动 */
	private String startCheckMsg = "100";

	/** 短长短的分割字数 */
	private String normalSmsLen = "140";
	
	/**
	 * Default used when the bundle has no connLongSmsSleep key; no unit or range is checked here.
	 */
	private String connLongSmsSleep="180";
	
	

	/**
	 * Field initializers run before this body, so every default is already in place when a key
	 * turns out to be missing.
	 */
	public Config() {
		// The outer try is for the bundle itself. If getBundle throws MissingResourceException,
		// none of the per-key reads run and every field keeps its initializer value.
		try {
			// Looked up by base name on the classpath for the default locale, for example a
			// thirdparty.properties file. SmsClient loads the same bundle separately.
			pro = ResourceBundle.getBundle("thirdparty");
			// Each key has its own try block, so a missing key logs one line and leaves only that
			// field at its default without skipping the keys after it. getString throws
			// MissingResourceException for an absent key.
			try {
				SERVER_IP = pro.getString("SERVER_IP");
			} catch (Exception e) {
				logger.info("The API's property SERVER_IP was not found!!" + e);
			}
			
			try {
				ACTIVETEST_INTERVAL = pro.getString("ACTIVETEST_INTERVAL");
			} catch (Exception e) {
				logger.info("The API's property ACTIVETEST_INTERVAL was not found!!" + e);
			}
			
			try {
				USERNAME = pro.getString("USERNAME");
			} catch (Exception e) {
				logger.info("The API's property USERNAME was not found!!" + e);
			}
			try {
				// The log line names the key only, never the value read.
				PASSWORD = pro.getString("PASSWORD");
			} catch (Exception e) {
				logger.info("The API's property PASSWORD was not found!!" + e);
			}
			try {
				SERVER_PORT = pro.getString("SERVER_PORT");
			} catch (Exception e) {
				logger.info("The API's property SERVER_PORT was not found!!" + e);
			}

			try {
				INTERSERVICEID = pro.getString("INTERSERVICEID");
			} catch (Exception e) {
				logger.info("The API's property INTERSERVICEID was not found!!" + e);
			}

			try {
				USERNAME_MMS = pro.getString("USERNAME_MMS");
			} catch (Exception e) {
				logger.info("The API's property USERNAME_MMS was not found!!" + e);
			}

			try {
				PASSWORD_MMS = pro.getString("PASSWORD_MMS");
			} catch (Exception e) {
				logger.info("The API's property PASSWORD_MMS was not found!!" + e);
			}
			try {
				MMS_SERVER_PORT = pro.getString("MMS_SERVER_PORT");
			} catch (Exception e) {
				logger.info("The API's property MMS_SERVER_PORT was not found!!" + e);
			}

			try {
				MMS_INTERSERVICEID = pro.getString("MMS_INTERSERVICEID");
			} catch (Exception e) {
				logger.info("The API's property MMS_INTERSERVICEID was not found!!" + e);
			}

			try {
				MAX_APPENDIX = pro.getString("MAX_APPENDIX");
			} catch (Exception e) {
				logger.info("The API's property MAX_APPENDIX was not found!!" + e);
			}

			try {
				MAX_SIZE = pro.getString("MAX_SIZE");
			} catch (Exception e) {
				logger.info("The API's property MAX_SIZE was not found!!" + e);
			}
			
			try {
				USERNAME_WAPPUSH = pro.getString("USERNAME_WAPPUSH");
			} catch (Exception e) {
				logger.info("The API's property USERNAME_WAPPUSH was not found!!" + e);
			}
			
			
			try {
				PASSWORD_WAPPUSH = pro.getString("PASSWORD_WAPPUSH");
			} catch (Exception e) {
				logger.info("The API's property PASSWORD_WAPPUSH was not found!!" + e);
			}
			
			
			try {
				WapPush_SERVER_PORT = pro.getString("WapPush_SERVER_PORT");
			} catch (Exception e) {
				logger.info("The API's property  WapPush_SERVER_PORT was not found!!" + e);
			}
			try {
				WapPush_INTERSERVICEID = pro.getString("WapPush_INTERSERVICEID");
			} catch (Exception e) {
				logger.info("The API's property WapPush_INTERSERVICEID was not found!!" + e);
			}
			try {
				// For example, with no longSms_Len entry the field stays "670". With
				// longSms_Len=800 it becomes "800", without any check that the text is numeric.
				longSms_Len = pro.getString("longSms_Len");
			} catch (Exception e) {
				logger.info("The API's property longSms_Len was not found!!" + e);
			}
			try {
				default_poolNum = pro.getString("default_poolNum");
			} catch (Exception e) {
				logger.info("The API's property default_poolNum was not found!!" + e);
			}
			try {
				fluxNum = pro.getString("fluxNum");
			} catch (Exception e) {
				logger.info("The API's property fluxNum was not found!!" + e);
			}
			try {
				default_submitSleep = pro.getString("default_submitSleep");
			} catch (Exception e) {
				logger.info("The API's property default_submitSleepwas not found!!" + e);
			}
			try {
				resend_Count = pro.getString("resend_Count");
			} catch (Exception e) {
				logger.info("The API's property resend_Count was not found!!" + e);
			}
			try {
				default_reConn = pro.getString("default_reConn");
			} catch (Exception e) {
				logger.info("The API's property default_reConn was not found!!" + e);
			}

			try {
				useSubmitResp = pro.getString("useSubmitResp");
			} catch (Exception e) {
				logger.info("The API's property useSubmitResp was not found!!" + e);
			}

			// With no overtime entry the field keeps "600000".
			try {
				overtime = pro.getString("overtime");
			} catch (Exception e) {
				logger.info("The API's property overtime was not found!!" + e);
			}
			try {
				startCheckMsg = pro.getString("startCheckMsg");
			} catch (Exception e) {
				logger.info("The API's property startCheckMsg was not found!!" + e);
			}
			try {
				normalSmsLen = pro.getString("normalSmsLen");
			} catch (Exception e) {
				logger.info("The API's property normalSmsLen was not found!!" + e);
			}
			// Last key read. A key added later needs its own block here as well as a field
			// default, or it is never loaded.
			try {
				connLongSmsSleep = pro.getString("connLongSmsSleep");
			} catch (Exception e) {
				logger.info("The API's property connLongSmsSleep was not found!!" + e);
			}

		} 
		catch (Exception e1) {
			// Reached when loading the bundle fails, because every per-key failure is already
			// caught in its own block.
			logger.info("The API's property was not found!!" + e1);
		}
	                                                         
	}

	/**
	 * Each getter returns the field as it is now: the bundle value, the default, or whatever a
	 * setter last stored.
	 */
	public String getACTIVETEST_INTERVAL() {
		return ACTIVETEST_INTERVAL;
	}
	/**
	 * Setters only assign the in-memory field; nothing is written back to the bundle, and none of
	 * them validate input, so a null passed in is returned by the matching getter.
	 */
	public void setACTIVETEST_INTERVAL(String activetest_interval) {
		ACTIVETEST_INTERVAL = activetest_interval;
	}
	public String getDefault_poolNum() {
		return default_poolNum;
	}

	public void setDefault_poolNum(String default_poolNum) {
		this.default_poolNum = default_poolNum;
	}

	public String getDefault_reConn() {
		return default_reConn;
	}

	public void setDefault_reConn(String default_reConn) {
		this.default_reConn = default_reConn;
	}

	public String getDefault_submitSleep() {
		return default_submitSleep;
	}

	public void setDefault_submitSleep(String default_submitSleep) {
		this.default_submitSleep = default_submitSleep;
	}

	public String getFluxNum() {
		return fluxNum;
	}

	public void setFluxNum(String fluxNum) {
		this.fluxNum = fluxNum;
	}

	public String getINTERSERVICEID() {
		return INTERSERVICEID;
	}

	public void setINTERSERVICEID(String interserviceid) {
		INTERSERVICEID = interserviceid;
	}

	public String getLongSms_Len() {
		return longSms_Len;
	}

	public void setLongSms_Len(String longSms_Len) {
		this.longSms_Len = longSms_Len;
	}

	public String getMAX_APPENDIX() {
		return MAX_APPENDIX;
	}

	public void setMAX_APPENDIX(String max_appendix) {
		MAX_APPENDIX = max_appendix;
	}

	public String getMAX_SIZE() {
		return MAX_SIZE;
	}

	public void setMAX_SIZE(String max_size) {
		MAX_SIZE = max_size;
	}

	public String getMMS_INTERSERVICEID() {
		return MMS_INTERSERVICEID;
	}

	public void setMMS_INTERSERVICEID(String mms_interserviceid) {
		MMS_INTERSERVICEID = mms_interserviceid;
	}

	public String getMMS_SERVER_PORT() {
		return MMS_SERVER_PORT;
	}

	public void setMMS_SERVER_PORT(String mms_server_port) {
		MMS_SERVER_PORT = mms_server_port;
	}

	public String getOvertime() {
		return overtime;
	}

	public void setOvertime(String overTime) {
		this.overtime = overTime;
	}

	public String getPASSWORD() {
		return PASSWORD;
	}

	/**
	 * Replaces the password on this object only; SmsClient reads its own copy from the bundle and
	 * does not use this value.
	 */
	public void setPASSWORD(String password) {
		PASSWORD = password;
	}

	public String getPASSWORD_MMS() {
		return PASSWORD_MMS;
	}

	public void setPASSWORD_MMS(String password_mms) {
		PASSWORD_MMS = password_mms;
	}

	public String getPASSWORD_WAPPUSH() {
		return PASSWORD_WAPPUSH;
	}

	public void setPASSWORD_WAPPUSH(String password_wappush) {
		PASSWORD_WAPPUSH = password_wappush;
	}

	public String getResend_Count() {
		return resend_Count;
	}

	public void setResend_Count(String resend_Count) {
		this.resend_Count = resend_Count;
	}

	public String getSERVER_IP() {
		return SERVER_IP;
	}

	public void setSERVER_IP(String server_ip) {
		SERVER_IP = server_ip;
	}

	public String getSERVER_PORT() {
		return SERVER_PORT;
	}

	public void setSERVER_PORT(String server_port) {
		SERVER_PORT = server_port;
	}

	public String getStartCheckMsg() {
		return startCheckMsg;
	}

	public void setStartCheckMsg(String startCheckMsg) {
		this.startCheckMsg = startCheckMsg;
	}

	public String getUSERNAME() {
		return USERNAME;
	}

	public void setUSERNAME(String username) {
		USERNAME = username;
	}

	public String getUSERNAME_MMS() {
		return USERNAME_MMS;
	}

	public void setUSERNAME_MMS(String username_mms) {
		USERNAME_MMS = username_mms;
	}

	public String getUSERNAME_WAPPUSH() {
		return USERNAME_WAPPUSH;
	}

	public void setUSERNAME_WAPPUSH(String username_wappush) {
		USERNAME_WAPPUSH = username_wappush;
	}

	public String getUseSubmitResp() {
		return useSubmitResp;
	}

	public void setUseSubmitResp(String useSubmitResp) {
		this.useSubmitResp = useSubmitResp;
	}

	public String getWapPush_INTERSERVICEID() {
		return WapPush_INTERSERVICEID;
	}

	public void setWapPush_INTERSERVICEID(String wapPush_INTERSERVICEID) {
		WapPush_INTERSERVICEID = wapPush_INTERSERVICEID;
	}

	public String getWapPush_SERVER_PORT() {
		return WapPush_SERVER_PORT;
	}

	public void setWapPush_SERVER_PORT(String wapPush_SERVER_PORT) {
		WapPush_SERVER_PORT = wapPush_SERVER_PORT;
	}
	public String getConnLongSmsSleep() {
		return connLongSmsSleep;
	}
	public void setConnLongSmsSleep(String connLongSmsSleep) {
		this.connLongSmsSleep = connLongSmsSleep;
	}
	public String getNormalSmsLen() {
		return normalSmsLen;
	}
	/**
	 * The parameter is spelled nomalSmsLen but it sets normalSmsLen.
	 */
	public void setNormalSmsLen(String nomalSmsLen) {
		this.normalSmsLen = nomalSmsLen;
	}
	
}
