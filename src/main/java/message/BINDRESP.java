/*
 * Adds a one-byte command result status to the common header.
 */
package message;

public class BINDRESP extends MsgHead{

    protected byte status;//命令执行结果

    public BINDRESP(){
    }

}
