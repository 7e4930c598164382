package message.mms;

public class MmsInterProtocol {
	public String GWID = "1";//网关 ID：8 位定长，网关的标识。
	public String ServiceId = "";//增值业务号。
	public String Priority = "";//此字段，为 CMPP 包的优先级字段
	/**
	 * MessageID is replaced by a 16-digit hex string when a delivery is a status report.
	 */
	public String MessageID = "";//彩信流水号：25 位定长，供应商在提交彩信消息包时提供的流水号。
	public String TransactionID = "";//MMSC 事务 ID：30 位定长，彩信中心在 2 次操作之间保持数据一致性的一个标识。
}
