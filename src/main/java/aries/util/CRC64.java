/*
 * CRC-64 (the ECMA-182 polynomial, as in xz: reflected, initial and final value all ones) of a
 * String's UTF-8 bytes.
 */
package aries.util;

import java.nio.charset.Charset;

public class CRC64 {
	private static final long POLY = 0xC96C5795D7870F42L;
	private static final long[] TABLE = new long[256];
	private static final Charset UTF8 = Charset.forName("UTF-8");

	static {
		for (int n = 0; n < 256; n++) {
			long crc = n;
			for (int k = 0; k < 8; k++)
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ POLY : crc >>> 1;
			TABLE[n] = crc;
		}
	}

	public static long calc(String text) {
		byte[] bytes = text.getBytes(UTF8);
		long crc = -1L;
		for (int i = 0; i < bytes.length; i++)
			crc = TABLE[((int) crc ^ bytes[i]) & 0xFF] ^ (crc >>> 8);
		return ~crc;
	}
}
