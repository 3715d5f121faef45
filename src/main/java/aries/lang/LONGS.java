/*
 * A long array written as a 4-byte count, then each element in TcpUtil's long form; read sizes a
 * new array from the count.
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class LONGS extends NUMBERA {

	public long[] value;

	public LONGS(int n) {
		// Elements start at 0 until set fills them.
		this.value = new long[n];
	}

	public long get(int i) {
		return value[i];
	}

	public void set(int i, long v) {
		value[i] = v;
	}

	public int length() {
		return value.length;
	}

	/**
	 * Returns the element as is, so stringValue prints it exactly.
	 */
	public long longValue(int i) {
		return value[i];
	}

	public byte getType() {
		return TypeUtil.LONGS;
	}

	void write(OutputStream out) throws IOException {
		TcpUtil.setint(out, value.length);
		for (int i = 0; i < value.length; i++) {
			TcpUtil.setlong(out, value[i]);
		}
	}

	void read(InputStream in) {
		value = new long[TcpUtil.getint(in)];
		for (int i = 0; i < value.length; i++) {
			value[i] = TcpUtil.getlong(in);
		}
	}

	public String toString() {
		return Arrays.toString(value);
	}
}
