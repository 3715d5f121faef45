/*
 * An error step of a transaction profile, profile code 0x01, carrying an error type and a message
 * text key.
 */
package aries.lang.profile;

public class PiError extends PiData {
	public short errorType;
	public int messageTextKeyOrZero;

	public PiError(int stime, int scpu, short errorType, int messageTextKeyOrZero) {
		super((byte) 0x01);
		this.stime = stime;
		this.scpu = scpu;
		this.errorType = errorType;
		this.messageTextKeyOrZero = messageTextKeyOrZero;
	}
}
