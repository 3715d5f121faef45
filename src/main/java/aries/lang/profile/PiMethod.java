/*
 * A method step, profile code 0x10, with a method key, time, CPU, error text key and auto flag.
 */
package aries.lang.profile;

public class PiMethod extends PiData {
	public int key;
	public long time;
	public long cpu;
	public int errTextKey;
	public boolean auto;

	public PiMethod() {
		super((byte) 0x10);
	}

	public PiMethod(int key, int stime, int scpu, boolean auto) {
		this();
		this.key = key;
		this.stime = stime;
		this.scpu = scpu;
		this.auto = auto;
	}

	/**
	 * Casts the long start times to int, keeping only their low 32 bits, and sets auto to false.
	 */
	public PiMethod(int key, long stime, long scpu) {
		this(key, (int) stime, (int) scpu, false);
	}
}
