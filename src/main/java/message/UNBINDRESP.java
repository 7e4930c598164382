/*
 * Adds no fields or behaviour to the common header.
 */
package message;

public class UNBINDRESP extends MsgHead{

    public UNBINDRESP(){
    }

}
