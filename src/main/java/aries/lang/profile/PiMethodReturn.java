/*
 * A method return step, profile code 0xE0, with the method key and the returned value as text.
 */
package aries.lang.profile;

public class PiMethodReturn extends PiData {
	public int key;
	public String ret;

	public PiMethodReturn(int key, int stime, int scpu, String ret) {
		super((byte) 0xE0);
		this.key = key;
		this.stime = stime;
		this.scpu = scpu;
		this.ret = ret;
	}
}
