/*
 * One float value, sent as the 4 bytes of its Float.floatToIntBits pattern so it reads back
 * exactly.
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FLOAT extends NUMBER {

	public float value;

	public FLOAT(float value) {
		this.value = value;
	}

	public byte getType() {
		return TypeUtil.FLOAT;
	}

	/**
	 * Casts truncate toward zero: 3.9f gives 3, -3.9f gives -3.
	 */
	public long longValue() {
		return (long) value;
	}

	public int intValue() {
		return (int) value;
	}

	void write(OutputStream out) throws IOException {
		TcpUtil.setint(out, Float.floatToIntBits(value));
	}

	void read(InputStream in) {
		value = Float.intBitsToFloat(TcpUtil.getint(in));
	}

	public String toString() {
		return String.valueOf(value);
	}
}
