/*
 * Raw bytes: a 4-byte length, then the bytes.
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LONG_BYTES extends TYPE {

	public byte[] value;

	/**
	 * Starts with an empty array, so write and toString work before read fills it.
	 */
	public LONG_BYTES() {
		this(new byte[0]);
	}

	public LONG_BYTES(byte[] value) {
		// Keeps the given array itself; later changes to it show in what is written.
		this.value = value;
	}

	public byte getType() {
		return TypeUtil.LONG_BYTES;
	}

	void write(OutputStream out) throws IOException {
		TcpUtil.setint(out, value.length);
		TcpUtil.setbytes(out, value);
	}

	void read(InputStream in) {
		// Arguments run left to right, so the length is read before the bytes it counts.
		value = TcpUtil.getbytes(in, TcpUtil.getint(in));
	}

	public String toString() {
		return "LONG_BYTES(length=" + value.length + ")";
	}
}
