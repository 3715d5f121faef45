/*
 * A fetch step, profile code 0x40, carrying a time and a count beside the start times.
 */
package aries.lang.profile;

public class PiSqlFetch extends PiData {
	public int time;
	public int count;

	public PiSqlFetch() {
		super((byte) 0x40);
	}

	public PiSqlFetch(int stime, int scpu, int time, int count) {
		this();
		this.stime = stime;
		this.scpu = scpu;
		this.time = time;
		this.count = count;
	}
}
