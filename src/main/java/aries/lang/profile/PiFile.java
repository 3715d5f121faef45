/*
 * A file step, profile code 0x80, with a name, xtype and count.
 */
package aries.lang.profile;

public class PiFile extends PiData {
	public byte xtype;
	public String name;
	public int count;

	public PiFile(String name) {
		super((byte) 0x80);
		this.name = name;
	}
}
