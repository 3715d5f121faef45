/*
 * A thrown exception seen during a transaction: its class name, message and the keys of its
 * stack lines. MessageCodec has no encoder for code 0x70, so sending a profile that holds one
 * fails with "unexpected profile type".
 */
package aries.lang.profile;

public class PiException extends PiData {
	public String name;
	public String message;
	public int[] stacks;

	public PiException() {
		super((byte) 0x70);
	}
}
