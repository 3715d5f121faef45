/*
 * An array of texts: a 4-byte count, then each text in the long-string form (so none is cut).
 * Elements may be null.
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Extends TYPE directly rather than NUMBERA, so it has no numeric view of its elements.
 */
public class STRINGS extends TYPE {

	public String[] value;

	/**
	 * Starts empty, so read replaces the array rather than filling it.
	 */
	public STRINGS() {
		this(new String[0]);
	}

	public STRINGS(String[] value) {
		this.value = value;
	}

	public String get(int i) {
		return value[i];
	}

	public void set(int i, String s) {
		value[i] = s;
	}

	/**
	 * size and length both give the array length.
	 */
	public int size() {
		return value.length;
	}

	public int length() {
		return value.length;
	}

	public boolean containValue(String s) {
		for (int i = 0; i < value.length; i++) {
			// A null search text matches a null element: for {"a", null}, null is found but "b" is
			// not.
			if (s == null ? value[i] == null : s.equals(value[i])) {
				return true;
			}
		}
		return false;
	}

	public byte getType() {
		return TypeUtil.STRINGS;
	}

	void write(OutputStream out) throws IOException {
		TcpUtil.setint(out, value.length);
		for (int i = 0; i < value.length; i++) {
			TcpUtil.setlongstring(out, value[i]);
		}
	}

	void read(InputStream in) {
		// Reads the count first, then that many long strings, in the order write puts them.
		value = new String[TcpUtil.getint(in)];
		for (int i = 0; i < value.length; i++) {
			value[i] = TcpUtil.getlongstring(in);
		}
	}

	public String toString() {
		return Arrays.toString(value);
	}
}
