/*
 * Pairs a received header with its body buffer, storing both references as given.
 */
package message;

import java.nio.ByteBuffer;

public class SMSMO {
    public MsgHead head;
    public ByteBuffer body;
    public SMSMO(MsgHead head,ByteBuffer body){
	this.head = head;
	this.body = body;
    }
}
