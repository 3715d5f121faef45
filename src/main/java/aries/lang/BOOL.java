/*
 * One boolean value written as a single byte, 1 for true and 0 for false.
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BOOL extends TYPE {

	private boolean value;

	public BOOL(boolean value) {
		this.value = value;
	}

	public boolean isTrue() {
		return value;
	}

	public byte getType() {
		return TypeUtil.BOOL;
	}

	void write(OutputStream out) throws IOException {
		TcpUtil.setbyte(out, (byte) (value ? 1 : 0));
	}

	void read(InputStream in) {
		// Any non-zero byte reads as true, not just 1.
		value = TcpUtil.getbyte(in) != 0;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
