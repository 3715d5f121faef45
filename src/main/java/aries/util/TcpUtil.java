/*
 * Stream primitives of the records and of the aries.lang value types. Numbers are big-endian
 * two's complement (1, 2, 4 or 8 bytes). Strings are UTF-8 after a length: 1 unsigned byte for
 * tiny strings, 2 unsigned bytes for strings, a 4-byte int for long strings; the largest length
 * of each form (0xFF, 0xFFFF, -1) stands for null, and a longer text is cut to fit. The readers
 * declare no checked exception: a read past the end of the stream or an I/O error throws a
 * RuntimeException.
 */
package aries.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class TcpUtil {

	private static final int TINY_MAX = 0xFF;
	private static final int STRING_MAX = 0xFFFF;

	public static void setbyte(OutputStream out, byte v) throws IOException {
		out.write(v);
	}

	public static void setshort(OutputStream out, short v) throws IOException {
		out.write((v >>> 8) & 0xFF);
		out.write(v & 0xFF);
	}

	public static void setint(OutputStream out, int v) throws IOException {
		out.write((v >>> 24) & 0xFF);
		out.write((v >>> 16) & 0xFF);
		out.write((v >>> 8) & 0xFF);
		out.write(v & 0xFF);
	}

	public static void setlong(OutputStream out, long v) throws IOException {
		setint(out, (int) (v >>> 32));
		setint(out, (int) v);
	}

	/** Writes the bytes as they are, with no length: the values written here carry their own. */
	public static void setbytes(OutputStream out, byte[] v) throws IOException {
		out.write(v);
	}

	public static void settinystring(OutputStream out, String s) throws IOException {
		if (s == null) {
			out.write(TINY_MAX);
			return;
		}
		byte[] b = utf8(s, TINY_MAX - 1);
		out.write(b.length);
		out.write(b);
	}

	public static void setstring(OutputStream out, String s) throws IOException {
		if (s == null) {
			setshort(out, (short) STRING_MAX);
			return;
		}
		byte[] b = utf8(s, STRING_MAX - 1);
		setshort(out, (short) b.length);
		out.write(b);
	}

	public static void setlongstring(OutputStream out, String s) throws IOException {
		if (s == null) {
			setint(out, -1);
			return;
		}
		byte[] b = utf8(s, Integer.MAX_VALUE);
		setint(out, b.length);
		out.write(b);
	}

	public static byte getbyte(InputStream in) {
		return (byte) read(in);
	}

	public static short getshort(InputStream in) {
		int a = read(in);
		return (short) ((a << 8) | read(in));
	}

	public static int getint(InputStream in) {
		int a = read(in);
		int b = read(in);
		int c = read(in);
		return (a << 24) | (b << 16) | (c << 8) | read(in);
	}

	public static long getlong(InputStream in) {
		long high = getint(in);
		return (high << 32) | (getint(in) & 0xFFFFFFFFL);
	}

	public static String gettinystring(InputStream in) {
		int len = read(in);
		return len == TINY_MAX ? null : string(in, len);
	}

	public static String getstring(InputStream in) {
		int len = getshort(in) & 0xFFFF;
		return len == STRING_MAX ? null : string(in, len);
	}

	public static String getlongstring(InputStream in) {
		int len = getint(in);
		return len == -1 ? null : string(in, len);
	}

	/** Reads exactly len bytes. */
	public static byte[] getbytes(InputStream in, int len) {
		if (len < 0) {
			throw new RuntimeException("negative length " + len);
		}
		byte[] b = new byte[len];
		int off = 0;
		try {
			while (off < len) {
				int n = in.read(b, off, len - off);
				if (n < 0) {
					throw new RuntimeException("end of stream");
				}
				off += n;
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return b;
	}

	private static int read(InputStream in) {
		int b;
		try {
			b = in.read();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		if (b < 0) {
			throw new RuntimeException("end of stream");
		}
		return b;
	}

	private static String string(InputStream in, int len) {
		try {
			return new String(getbytes(in, len), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** The UTF-8 bytes of s, cut to at most max bytes at a character boundary. */
	private static byte[] utf8(String s, int max) throws IOException {
		byte[] b = s.getBytes("UTF-8");
		if (b.length <= max) {
			return b;
		}
		int len = max;
		// a byte 10xxxxxx continues a character: back off to the start of that character
		while (len > 0 && (b[len] & 0xC0) == 0x80) {
			len--;
		}
		byte[] cut = new byte[len];
		System.arraycopy(b, 0, cut, 0, len);
		return cut;
	}
}
