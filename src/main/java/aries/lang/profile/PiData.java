/*
 * One step of a transaction profile. ActiveObject sets idx (its sequence number) and pidx (the
 * index of the enclosing step, -1 at the top). Each subclass sets profileType to the code
 * MessageCodec chooses its encoder by. stime and scpu are the start time and start CPU time
 * relative to the transaction start.
 */
package aries.lang.profile;

public class PiData {
	public byte profileType;
	public int idx;
	public int pidx;
	public int stime;
	public int scpu;

	protected PiData(byte profileType) {
		this.profileType = profileType;
	}
}
