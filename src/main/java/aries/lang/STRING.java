/*
 * A text of up to 65534 UTF-8 bytes (a longer one is cut), after a 2-byte length. value may be
 * null. Two STRINGs are equal when their values are, so a TLIST finds one by value.
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class STRING extends TYPE {

	public String value;

	public STRING(String value) {
		this.value = value;
	}

	public byte getType() {
		return TypeUtil.STRING;
	}

	void write(OutputStream out) throws IOException {
		TcpUtil.setstring(out, value);
	}

	void read(InputStream in) {
		value = TcpUtil.getstring(in);
	}

	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		String other = ((STRING) o).value;
		return value == null ? other == null : value.equals(other);
	}

	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	public String toString() {
		return value;
	}
}
