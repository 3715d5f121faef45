/*
 * One signed short value, written and read through TcpUtil's short form and widened with its sign
 * by longValue and intValue.
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SHORT extends NUMBER {

	public short value;

	public SHORT(short value) {
		this.value = value;
	}

	public byte getType() {
		return TypeUtil.SHORT;
	}

	/**
	 * (short) 40000 is stored as -25536 and returned as -25536.
	 */
	public long longValue() {
		return value;
	}

	public int intValue() {
		return value;
	}

	void write(OutputStream out) throws IOException {
		TcpUtil.setshort(out, value);
	}

	void read(InputStream in) {
		value = TcpUtil.getshort(in);
	}

	public String toString() {
		return String.valueOf(value);
	}
}
