/*
 * Byte forms of numbers.
 */
package aries.util;

public class HexDump {
	/** big-endian, 4 bytes */
	public static byte[] intToByteArray(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}
}
