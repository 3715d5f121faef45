/*
 * A map from String keys to values, kept in insertion order. Encoded as a 4-byte entry count,
 * then for each entry the key (2-byte length string) and the value with its own tag (0 when
 * null). The typed getters return 0, false or null for a missing key.
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class TMAP extends TYPE {

	private final LinkedHashMap<String, TYPE> map = new LinkedHashMap<String, TYPE>();

	public TMAP() {
	}

	public void put(String key, TYPE value) {
		map.put(key, value);
	}

	public TYPE get(String key) {
		return map.get(key);
	}

	public boolean containsKey(String key) {
		return map.containsKey(key);
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public int size() {
		return map.size();
	}

	public Enumeration keys() {
		return Collections.enumeration(map.keySet());
	}

	public int intValue(String key) {
		TYPE v = get(key);
		return v == null ? 0 : ((NUMBER) v).intValue();
	}

	public long longValue(String key) {
		TYPE v = get(key);
		return v == null ? 0 : ((NUMBER) v).longValue();
	}

	public byte byteValue(String key) {
		TYPE v = get(key);
		return v == null ? 0 : (byte) ((NUMBER) v).intValue();
	}

	public boolean boolValue(String key) {
		TYPE v = get(key);
		if (v instanceof BOOL) {
			return ((BOOL) v).isTrue();
		}
		return v != null && ((NUMBER) v).longValue() != 0;
	}

	/** The text of a STRING (or TINY_STRING, LONG_STRING) value, the printed form of another. */
	public String stringValue(String key) {
		TYPE v = get(key);
		if (v == null) {
			return null;
		}
		return v instanceof STRING ? ((STRING) v).value : v.toString();
	}

	public byte getType() {
		return TypeUtil.TMAP;
	}

	void write(OutputStream out) throws IOException {
		TcpUtil.setint(out, map.size());
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			TcpUtil.setstring(out, (String) e.getKey());
			TypeUtil.write(out, (TYPE) e.getValue());
		}
	}

	void read(InputStream in) {
		map.clear();
		int n = TcpUtil.getint(in);
		for (int i = 0; i < n; i++) {
			String key = TcpUtil.getstring(in);
			map.put(key, TypeUtil.next(in));
		}
	}

	public String toString() {
		return map.toString();
	}
}
