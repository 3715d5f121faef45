/*
 * Root of the value types that carry command bodies, replies and record values. A value encodes
 * itself as its one-byte type tag followed by its body; the body carries every length it needs,
 * so TypeUtil.next reads back exactly what toBytes wrote, with no outside length or type.
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class TYPE {

	/** The type tag written in front of the body (codes in TypeUtil). */
	public abstract byte getType();

	public byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			TcpUtil.setbyte(out, getType());
			write(out);
		} catch (IOException e) {
			// a ByteArrayOutputStream does not throw
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	/** Writes the body, without the tag. */
	abstract void write(OutputStream out) throws IOException;

	/** Reads the body written by write into this value. */
	abstract void read(InputStream in);
}
