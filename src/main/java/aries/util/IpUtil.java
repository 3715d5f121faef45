/*
 * IP address text and bytes. No name is looked up: only address literals are converted.
 */
package aries.util;

import java.net.InetAddress;

public class IpUtil {
	/** the bytes of an IPv4 (a.b.c.d) or IPv6 literal, null for anything else */
	public static byte[] toBytesOrNull(String ip) {
		if (ip == null)
			return null;
		ip = ip.trim();
		try {
			if (ip.indexOf(':') >= 0)
				return InetAddress.getByName(ip).getAddress();
			String[] parts = StringUtils.stringToArray(ip, ".");
			if (parts.length != 4)
				return null;
			byte[] b = new byte[4];
			for (int i = 0; i < 4; i++) {
				int v = Integer.parseInt(parts[i]);
				if (v < 0 || v > 255)
					return null;
				b[i] = (byte) v;
			}
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	/** "unknown" for null */
	public static String toString(byte[] ip) {
		if (ip == null)
			return "unknown";
		if (ip.length == 4)
			return (ip[0] & 0xff) + "." + (ip[1] & 0xff) + "." + (ip[2] & 0xff) + "." + (ip[3] & 0xff);
		try {
			return InetAddress.getByAddress(ip).getHostAddress();
		} catch (Exception e) {
			return "unknown";
		}
	}

	/**
	 * The address at position idx of a header value listing several, split by delim (e.g. the
	 * X-Forwarded-For "client, proxy1" with "," and 0 gives "client"); the whole value when there is
	 * no such position.
	 */
	public static String toBytes(String ip, String delim, int idx) {
		if (StringUtils.isNone(delim))
			return ip.trim();
		String[] parts = StringUtils.stringToArray(ip, delim);
		if (idx < 0 || idx >= parts.length)
			return ip.trim();
		return parts[idx].trim();
	}
}
