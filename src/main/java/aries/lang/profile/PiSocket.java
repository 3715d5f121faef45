/*
 * A socket step, profile code 0x90, carrying an xtype and a name.
 */
package aries.lang.profile;

public class PiSocket extends PiData {
	public byte xtype;
	public String name;

	public PiSocket() {
		super((byte) 0x90);
	}
}
