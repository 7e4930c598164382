/*
 * Defines a logger name and the command ids written into message headers. The ids come in two
 * families: one for operations toward the client-side application protocol and one for the
 * server-side CMPP connection. Each response id equals its request id with the top bit set, as
 * with 0x00000003 and 0x80000003.
 */
package message;

public class VBOSS {
    public static final String SUMMARY_LOGGER_NAME	=	"vboss.summary";

    /**
     *命令ID
     */

    //对客户端操作命令
    public static final int SUBMIT		 	=0x00000000;	//提交短消息
    /**
     * Same value as SUBMIT, so a header with command id 0 matches both constants.
     */
    public static final int APP_BIND			=0x00000000;	//登录
    /**
     * As a Java int, 0x80000000 is -2147483648, so every response id here is negative and sorts
     * below every request id.
     */
    public static final int APP_BIND_RESP		=0x80000000;	//登录应答
    
    public static final int APP_UNBIND			=0x00000001;	//退出
    public static final int APP_UNBIND_RESP		=0x80000001;	//退出响应
    
    public static final int APP_ACTIVE_TEST		=0x00000002;	//激活测试
    public static final int APP_ACTIVE_TEST_RESP =0x80000002;	//激活测试响应
    
    public static final int APP_SUBMIT		 	=0x00000003;	//提交短消息
    public static final int APP_SUBMIT_RESP		=0x80000003;	//提交短消息应答
    
    public static final int APP_DELIVER			=0x00000004;	//下发短消息
    public static final int APP_DELIVER_RESP	=0x80000004;	//下发短消息应答

    public static final int APP_MMSSUBMIT			=0x00000006;	//提交彩信
    public static final int APP_MMSSUBMIT_RESP		=0x80000006;	//提交彩信应答
    
    public static final int APP_MMSDELIVER		=0x00000007;	//下发彩信
    public static final int APP_MMSDELIVER_RESP	=0x80000007;	//下发彩信应答
    
    public static final int APP_SENDWAPPUSH			=0x00000008;	//发送WAP Push
    public static final int APP_SENDWAPPUSH_RESP	=0x80000008;	//发送WAP Push应答
    
    
    //对客户端状态报告的操作命令
    public static final int APP_NotifyReceipt		=0x00000005;	//状态报告消息
    /**
     * Numbered 5, between APP_DELIVER (4) and APP_MMSSUBMIT (6), though it is declared after both
     * of them.
     */
    public static final int APP_NotifyReceipt_RESP	=0x80000005;	//状态报告消息应答
    

    //对服务端连接操作命令
    public static final int CMPP_CONNECTION		 	=0x00000001;	//连接请求
    /**
     * The two families reuse the same small numbers: 0x00000001 is both APP_UNBIND and
     * CMPP_CONNECTION, so an id only names a command once the connection's protocol is known.
     */
    public static final int CMPP_CONNECTION_RESP 	=0x80000001;	//连接请求应答
    
    public static final int CMPP_TERMINATE			=0x00000002;	//终止连接
    public static final int CMPP_TERMINATE_RESP 	=0x80000002;	//终止连接应答
    
    //对服务端业务操作命令
    
    public static final int CMPP_SUBMIT			=0x00000004;	//提交短消息
    public static final int CMPP_SUBMIT_RESP	=0x80000004;	//提交短消息应答

    public static final int CMPP_DELIVER		=0x00000005;	//下发短消息
    public static final int CMPP_DELIVER_RESP	=0x80000005;	//下发短消息应答

    public static final int CMPP_QUERY			=0x00000006;	//查询
    public static final int CMPP_QUERY_RESP		=0x80000006;	//查询应答
    
    public static final int CMPP_CANCEL			=0x00000007;	//取消
    public static final int CMPP_CANCEL_RESP	=0x80000007;	//取消应答
    
    public static final int CMPP_ACTIVE_TEST		=0x00000008;	//激活测试
    public static final int CMPP_ACTIVE_TEST_RESP	=0x80000008;	//激活测试响应
    
    public static final int CMPP_FWD		=0x00000009;	//转发
    public static final int CMPP_FWD_RESP	=0x80000009;	//转发响应
    
    /**
     * These values are hexadecimal, so 0x00000010 is 16, and ids 10 to 15 are left undefined after
     * CMPP_FWD (9).
     */
    public static final int CMPP_MT_ROUTE		=0x00000010;
    public static final int CMPP_MT_ROUTE_RESP	=0x80000010;
    
    public static final int CMPP_MO_ROUTE		=0x00000011;
    public static final int CMPP_MO_ROUTE_RESP	=0x80000011;
    
    public static final int CMPP_GET_ROUTE		=0x00000012;
    public static final int CMPP_GET_ROUTE_RESP	=0x80000012;
    
    public static final int CMPP_MT_ROUTE_UPDATE		=0x00000013;
    public static final int CMPP_MT_ROUTE_UPDATE_RESP	=0x80000013;
    
    public static final int CMPP_MO_ROUTE_UPDATE		=0x00000014;
    public static final int CMPP_MO_ROUTE_UPDATE_RESP	=0x80000014;
    
    public static final int CMPP_PUSH_MT_ROUTE_UPDATE		=0x00000015;
    public static final int CMPP_PUSH_MT_ROUTE_UPDATE_RESP	=0x80000015;
    
    public static final int CMPP_PUSH_MO_ROUTE_UPDATE		=0x00000016;
    public static final int CMPP_PUSH_MO_ROUTE_UPDATE_RESP	=0x80000016;
	
}
