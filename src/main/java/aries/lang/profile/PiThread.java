/*
 * A thread step, profile code 0xB0, with a thread id, name and message.
 */
package aries.lang.profile;

public class PiThread extends PiData {
	public long tid;
	public String name;
	public String message;

	public PiThread() {
		super((byte) 0xB0);
	}
}
