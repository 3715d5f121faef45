/*
 * One double value, sent as its 8-byte IEEE bit pattern so it reads back exactly.
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DOUBLE extends NUMBER {

	public double value;

	/**
	 * Package-private, so only this package creates an empty one for read to fill.
	 */
	DOUBLE() {
	}

	public byte getType() {
		return TypeUtil.DOUBLE;
	}

	/**
	 * Casts truncate toward zero: 2.7 gives 2, -2.7 gives -2, NaN gives 0.
	 */
	public long longValue() {
		return (long) value;
	}

	public int intValue() {
		return (int) value;
	}

	void write(OutputStream out) throws IOException {
		TcpUtil.setlong(out, Double.doubleToLongBits(value));
	}

	void read(InputStream in) {
		value = Double.longBitsToDouble(TcpUtil.getlong(in));
	}

	public String toString() {
		return String.valueOf(value);
	}
}
