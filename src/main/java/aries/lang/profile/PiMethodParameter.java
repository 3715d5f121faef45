/*
 * A method parameter step, profile code 0xD0, with the method key and parameter text.
 */
package aries.lang.profile;

public class PiMethodParameter extends PiData {
	public int key;
	public String param;

	public PiMethodParameter(int key, int stime, int scpu, String param) {
		super((byte) 0xD0);
		this.key = key;
		this.stime = stime;
		this.scpu = scpu;
		this.param = param;
	}
}
