/*
 * A short text of up to 254 UTF-8 bytes (a longer one is cut), after a 1-byte length.
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TINY_STRING extends STRING {

	public TINY_STRING(String value) {
		super(value);
	}

	public byte getType() {
		return TypeUtil.TINY_STRING;
	}

	void write(OutputStream out) throws IOException {
		TcpUtil.settinystring(out, value);
	}

	void read(InputStream in) {
		value = TcpUtil.gettinystring(in);
	}
}
