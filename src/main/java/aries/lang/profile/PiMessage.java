package aries.lang.profile;

public class PiMessage extends PiData {
	public int time;
	public String message;
	/** Kept on the item only; it is not sent. */
	public int msgType;

	public PiMessage() {
		super((byte) 0x50);
	}

	public PiMessage(int stime, int scpu, String message, int msgType) {
		this();
		this.stime = stime;
		this.scpu = scpu;
		this.message = message;
		this.msgType = msgType;
	}
}
