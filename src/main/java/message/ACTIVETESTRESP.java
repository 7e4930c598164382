/*
 * Carries an empty login name and password and a bind-type byte on top of the common header.
 */
package message;

public class ACTIVETESTRESP extends MsgHead {
    protected String username;
    protected String passwd;
    protected byte bind_type;
    
    public ACTIVETESTRESP(){
	username = "";
	passwd = "";
    }
	
}
