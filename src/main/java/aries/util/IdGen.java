/*
 * Random ids: transaction and call ids, and the visitor cookie value (the Base64 text of a long).
 */
package aries.util;

import java.util.Random;

public class IdGen {
	private static Random random = new Random();

	public static synchronized void initSeed(long seed) {
		random = new Random(seed);
	}

	public static synchronized long nextLong() {
		return random.nextLong();
	}

	public static String getNewId() {
		long v = nextLong();
		byte[] b = new byte[8];
		for (int i = 7; i >= 0; i--) {
			b[i] = (byte) v;
			v >>>= 8;
		}
		return Base64.encode(b);
	}

	/** the long a getNewId value holds */
	public static long base64ToLong(String s) throws Exception {
		byte[] b = Base64.decode(s);
		long v = 0;
		for (int i = 0; i < 8; i++)
			v = (v << 8) | (b[i] & 0xff);
		return v;
	}
}
