/*
 * Pairs a header, created empty at construction, with a body buffer that stays null until setBb is
 * called.
 */
package message;

import java.nio.ByteBuffer;

public class EXT {
	public MsgHead head;
	public ByteBuffer bb;
	public EXT(){
		head = new MsgHead();
	}
	public ByteBuffer getBb() {
		return bb;
	}
	public void setBb(ByteBuffer bb) {
		this.bb = bb;
	}
}
