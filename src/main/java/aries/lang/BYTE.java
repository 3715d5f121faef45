/*
 * One signed byte value, written and read as a single byte and widened by longValue and intValue.
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BYTE extends NUMBER {

	public byte value;

	public BYTE(byte value) {
		this.value = value;
	}

	/**
	 * Stores 1 for true and 0 for false; isTrue accepts any non-zero value.
	 */
	public BYTE(boolean value) {
		this.value = (byte) (value ? 1 : 0);
	}

	public boolean isTrue() {
		return value != 0;
	}

	public byte getType() {
		return TypeUtil.BYTE;
	}

	/**
	 * Widening keeps the sign: (byte) 200 is stored as -56 and returns -56.
	 */
	public long longValue() {
		return value;
	}

	public int intValue() {
		return value;
	}

	void write(OutputStream out) throws IOException {
		TcpUtil.setbyte(out, value);
	}

	void read(InputStream in) {
		value = TcpUtil.getbyte(in);
	}

	public String toString() {
		return String.valueOf(value);
	}
}
