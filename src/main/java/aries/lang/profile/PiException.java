/*
 * A thrown exception seen during a transaction: its class name, message and the keys of its
 * stack lines. MessageCodec has no encoder of its own for it, so it is sent as a message (code
 * 0x50, the exception's message); the name and the stack keys stay on the item.
 */
package aries.lang.profile;

public class PiException extends PiMessage {
	public String name;
	public int[] stacks;
}
