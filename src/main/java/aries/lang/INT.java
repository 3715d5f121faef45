/*
 * One int value written and read as 4 bytes; longValue widens it and intValue returns it as is.
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class INT extends NUMBER {

	public int value;

	public INT(int value) {
		this.value = value;
	}

	public byte getType() {
		return TypeUtil.INT;
	}

	public long longValue() {
		return value;
	}

	public int intValue() {
		return value;
	}

	void write(OutputStream out) throws IOException {
		TcpUtil.setint(out, value);
	}

	void read(InputStream in) {
		value = TcpUtil.getint(in);
	}

	public String toString() {
		return String.valueOf(value);
	}
}
