/*
 * The 32-bit key under which a text (method, SQL, thread name, error...) travels: the text itself
 * is sent once with its key. FNV-1a over the UTF-16 chars, so it needs no buffer and gives the
 * same key in every JVM and run.
 */
package aries.util;

public class HashUtil {
	/**
	 * null and "" give 0, which callers read as "no text".
	 */
	public static int hash(String text) {
		if (text == null || text.length() == 0)
			return 0;
		int h = 0x811C9DC5;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			h = (h ^ (c & 0xFF)) * 0x01000193;
			h = (h ^ (c >>> 8)) * 0x01000193;
		}
		return h;
	}
}
