package aries.nio;

import aries.util.ImmutableByteArray;

/**
 * One part of the message with the given sequence number, as it goes on the wire.
 */
public class SequenceAndPart {
	public final int sequence;
	public final ImmutableByteArray part;

	public SequenceAndPart(int sequence, ImmutableByteArray part) {
		this.sequence = sequence;
		this.part = part;
	}
}
