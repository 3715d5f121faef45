/*
 * An int array written as a 4-byte count, then each element as 4 bytes; read replaces the array
 * with one of the count it reads.
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class INTS extends NUMBERA {

	public int[] value;

	/**
	 * Elements start at 0 until set fills them.
	 */
	public INTS(int n) {
		this.value = new int[n];
	}

	public int get(int i) {
		return value[i];
	}

	public void set(int i, int v) {
		value[i] = v;
	}

	public int length() {
		return value.length;
	}

	/**
	 * Widens to long, so NUMBERA.stringValue prints the exact int.
	 */
	public long longValue(int i) {
		return value[i];
	}

	public byte getType() {
		return TypeUtil.INTS;
	}

	void write(OutputStream out) throws IOException {
		TcpUtil.setint(out, value.length);
		for (int i = 0; i < value.length; i++) {
			TcpUtil.setint(out, value[i]);
		}
	}

	void read(InputStream in) {
		value = new int[TcpUtil.getint(in)];
		for (int i = 0; i < value.length; i++) {
			value[i] = TcpUtil.getint(in);
		}
	}

	public String toString() {
		return Arrays.toString(value);
	}
}
