/*
 * A text of any length, after a 4-byte length.
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shares STRING's equals, which compares classes, so LONG_STRING "a" and STRING "a" are not equal.
 */
public class LONG_STRING extends STRING {

	public LONG_STRING() {
		super("");
	}

	public LONG_STRING(String value) {
		super(value);
	}

	public byte getType() {
		return TypeUtil.LONG_STRING;
	}

	void write(OutputStream out) throws IOException {
		// Unlike STRING, uses the long-string form, so a text over 65534 bytes is not cut.
		TcpUtil.setlongstring(out, value);
	}

	void read(InputStream in) {
		value = TcpUtil.getlongstring(in);
	}
}
