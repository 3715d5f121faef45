/*
 * A byte array written as a 4-byte count followed by each byte in turn; read replaces the array
 * with one sized by the count it reads.
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class BYTES extends NUMBERA {

	public byte[] value;

	public BYTES(int n) {
		this.value = new byte[n];
	}

	public byte get(int i) {
		return value[i];
	}

	public void set(int i, byte v) {
		value[i] = v;
	}

	public int length() {
		return value.length;
	}

	/**
	 * Sign-extends each byte, so a stored 200, kept as -56, gives -56.
	 */
	public long longValue(int i) {
		return value[i];
	}

	public byte getType() {
		return TypeUtil.BYTES;
	}

	void write(OutputStream out) throws IOException {
		TcpUtil.setint(out, value.length);
		for (int i = 0; i < value.length; i++) {
			TcpUtil.setbyte(out, value[i]);
		}
	}

	void read(InputStream in) {
		value = new byte[TcpUtil.getint(in)];
		for (int i = 0; i < value.length; i++) {
			value[i] = TcpUtil.getbyte(in);
		}
	}

	public String toString() {
		return Arrays.toString(value);
	}
}
