/*
 * Adds no fields or behaviour to the common header.
 */
package message;

public class UNBIND extends MsgHead{ 
    
    public UNBIND(){
    }

} // unbind
