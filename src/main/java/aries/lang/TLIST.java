/*
 * An ordered list of values. Encoded as a 4-byte count, then each value with its own tag (0 when
 * null).
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Elements may be null: write sends each null as tag 0, and read gives it back as null, so a round
 * trip keeps both the count and the positions.
 */
public class TLIST extends TYPE {

	private final ArrayList<TYPE> list = new ArrayList<TYPE>();

	public TLIST() {
	}

	public void add(TYPE value) {
		list.add(value);
	}

	public TYPE get(int i) {
		return list.get(i);
	}

	public TYPE remove(int i) {
		return list.remove(i);
	}

	public int size() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public boolean contains(TYPE value) {
		return list.contains(value);
	}

	public int indexOf(TYPE value) {
		return list.indexOf(value);
	}

	public byte getType() {
		return TypeUtil.TLIST;
	}

	void write(OutputStream out) throws IOException {
		TcpUtil.setint(out, list.size());
		for (int i = 0; i < list.size(); i++) {
			TypeUtil.write(out, list.get(i));
		}
	}

	/**
	 * Clears first, so a reused TLIST holds only the decoded elements. Each TypeUtil.next call
	 * consumes exactly one tagged value: a count of 2 reads two values, and the stream ends right
	 * after the list.
	 */
	void read(InputStream in) {
		list.clear();
		int n = TcpUtil.getint(in);
		for (int i = 0; i < n; i++) {
			list.add(TypeUtil.next(in));
		}
	}

	public String toString() {
		return list.toString();
	}
}
