/*
 * One long value written and read through TcpUtil's long form.
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LONG extends NUMBER {

	public long value;

	public LONG(long value) {
		this.value = value;
	}

	public byte getType() {
		return TypeUtil.LONG;
	}

	public long longValue() {
		return value;
	}

	/**
	 * Keeps only the low 32 bits: 4294967297 gives 1.
	 */
	public int intValue() {
		return (int) value;
	}

	void write(OutputStream out) throws IOException {
		TcpUtil.setlong(out, value);
	}

	void read(InputStream in) {
		value = TcpUtil.getlong(in);
	}

	public String toString() {
		return String.valueOf(value);
	}
}
