/*
 * Reads back the values that TYPE.toBytes writes: a one-byte type tag, then the body of that
 * type. Tag 0 stands for an absent value inside a TMAP, TLIST or TABLE and reads as null. An
 * unknown tag throws IllegalArgumentException; bytes that end before the value does throw a
 * RuntimeException ("end of stream").
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TypeUtil {

	static final byte NULL = 0;
	static final byte BOOL = 1;
	static final byte BYTE = 2;
	static final byte SHORT = 3;
	static final byte INT = 4;
	static final byte LONG = 5;
	static final byte FLOAT = 6;
	static final byte DOUBLE = 7;
	static final byte TINY_STRING = 17;
	static final byte STRING = 18;
	static final byte LONG_STRING = 19;
	static final byte STRINGS = 20;
	static final byte BYTES = 33;
	static final byte SHORTS = 34;
	static final byte INTS = 35;
	static final byte LONGS = 36;
	static final byte DOUBLES = 37;
	static final byte LONG_BYTES = 38;
	static final byte TLIST = 49;
	static final byte TMAP = 50;
	static final byte TABLE = 51;

	/** Reads the value that starts at buf[off]. */
	public static TYPE next(byte[] buf, int off) {
		return next(new ByteArrayInputStream(buf, off, buf.length - off));
	}

	/** Reads one value from the stream, consuming exactly its bytes. */
	public static TYPE next(InputStream in) {
		byte tag = TcpUtil.getbyte(in);
		if (tag == NULL) {
			return null;
		}
		TYPE value = create(tag);
		value.read(in);
		return value;
	}

	/** Writes a value nested in a container: its tag and body, or tag 0 for null. */
	static void write(OutputStream out, TYPE value) throws IOException {
		if (value == null) {
			TcpUtil.setbyte(out, NULL);
			return;
		}
		TcpUtil.setbyte(out, value.getType());
		value.write(out);
	}

	private static TYPE create(byte tag) {
		switch (tag) {
		case BOOL:
			return new BOOL(false);
		case BYTE:
			return new BYTE((byte) 0);
		case SHORT:
			return new SHORT((short) 0);
		case INT:
			return new INT(0);
		case LONG:
			return new LONG(0L);
		case FLOAT:
			return new FLOAT(0f);
		case DOUBLE:
			return new DOUBLE();
		case TINY_STRING:
			return new TINY_STRING(null);
		case STRING:
			return new STRING(null);
		case LONG_STRING:
			return new LONG_STRING(null);
		case STRINGS:
			return new STRINGS();
		case BYTES:
			return new BYTES(0);
		case SHORTS:
			return new SHORTS(0);
		case INTS:
			return new INTS(0);
		case LONGS:
			return new LONGS(0);
		case DOUBLES:
			return new DOUBLES(0);
		case LONG_BYTES:
			return new LONG_BYTES();
		case TLIST:
			return new TLIST();
		case TMAP:
			return new TMAP();
		case TABLE:
			return new TABLE();
		default:
			throw new IllegalArgumentException("unknown type tag " + tag);
		}
	}
}
