/*
 * A short array written as a 4-byte count, then each element in TcpUtil's short form; read
 * replaces the array with one of the count it reads.
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class SHORTS extends NUMBERA {

	public short[] value;

	/**
	 * Elements start at 0 until set fills them.
	 */
	public SHORTS(int n) {
		this.value = new short[n];
	}

	public short get(int i) {
		return value[i];
	}

	public void set(int i, short v) {
		value[i] = v;
	}

	public int length() {
		return value.length;
	}

	/**
	 * Sign-extends, so a stored -25536 stays -25536 rather than 40000.
	 */
	public long longValue(int i) {
		return value[i];
	}

	public byte getType() {
		return TypeUtil.SHORTS;
	}

	void write(OutputStream out) throws IOException {
		TcpUtil.setint(out, value.length);
		for (int i = 0; i < value.length; i++) {
			TcpUtil.setshort(out, value[i]);
		}
	}

	void read(InputStream in) {
		value = new short[TcpUtil.getint(in)];
		for (int i = 0; i < value.length; i++) {
			value[i] = TcpUtil.getshort(in);
		}
	}

	public String toString() {
		return Arrays.toString(value);
	}
}
