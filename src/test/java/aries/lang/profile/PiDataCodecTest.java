/*
 * Marshals one item of each PiData kind with MessageCodec and decodes the bytes with a small
 * generic reader steered by the shape of the expected nested arrays. Each item gets idx i and pidx
 * i - 1, so every entry's header pair is predictable. Expected and decoded values are compared as
 * Arrays.deepToString text, so an Integer in the expected tree matches a decoded Long of the same
 * value.
 */
package aries.lang.profile;

import static org.junit.Assert.assertEquals;

import aries.runtime.recorder.dump.MessageCodec;
import aries.util.BytesFromImmutableByteArray;

import java.math.BigInteger;
import java.util.Arrays;

import org.junit.Test;

public class PiDataCodecTest {

	/**
	 * MessageCodec picks each item's encoder by its profileType: every item reads back as its code,
	 * idx and pidx and its own fields.
	 */
	@Test
	public void everyItemReadsBackAsItsCodeAndFields() throws Exception {
		PiSql sql = new PiSql(1, 2, (byte) 1);
		sql.inlineParameters = new InlineParameter[] { new InlineParameter("1", 7) };
		sql.boundParameters = new BoundParameter[] { new BoundParameter("1", "v", (byte) 1, -1, -1) };
		PiData[] items = new PiData[] { new PiError(1, 2, (short) 3, 4), new PiMethod(5, 1, 2, false),
				new PiExternalCall(1, 2), sql, new PiSqlFetch(1, 2, 3, 4), new PiMessage(1, 2, "m", 0),
				new PiDBMessage((byte) 1, 2, 3, "d"), new PiFile("f"), new PiSocket(), new PiThread(),
				new PiMethodParameter(1, 2, 3, "p"), new PiMethodReturn(1, 2, 3, "r") };
		// The first item gets pidx -1, which also checks that a negative number survives.
		for (int i = 0; i < items.length; i++) {
			items[i].idx = i;
			items[i].pidx = i - 1;
		}
		// Each entry is its type code, then (idx, pidx), then its fields. Codes from 0x80 up are
		// written as byte casts, because decode reads a one-byte number as signed: 0x80 comes back
		// as -128, and the text needs to match.
		Object[] expected = o(o(0x01, o(0, -1), o(1, 2, o(3, 4))),
				o(0x10, o(1, 0), o(1, 2, 0, 0, 5, 0, 0)),
				o(0x20, o(2, 1), o(1, 2, 0, 0, o(), 0, 0, 0, 0)),
				o(0x30, o(3, 2), o(1, 2, 0, 0, o(), 1, 0, 0, "", o((Object) o("1", 7)), o((Object) o("1", "v", 1, -1, -1)), 0, o(), o(), 0)),
				o(0x40, o(4, 3), o(1, 2, 3, 4)),
				o(0x50, o(5, 4), o(1, 2, 0, o("m"))),
				o(0x60, o(6, 5), o(2, 3, 0, 0, 1, o("d"), 0, 0)),
				o((byte) 0x80, o(7, 6), o(0, 0, 0, "f")),
				o((byte) 0x90, o(8, 7), o(0, 0, 0, "")),
				o((byte) 0xB0, o(9, 8), o(0, 0, 0, "", o())),
				o((byte) 0xD0, o(10, 9), o(2, 3, 1, "p")),
				o((byte) 0xE0, o(11, 10), o(2, 3, 1, "r")));
		// Copies the codec's immutable result into a plain byte array for decode.
		byte[] bytes = BytesFromImmutableByteArray.create(MessageCodec.marshallPiDataArray(items));
		assertEquals(Arrays.deepToString(expected), Arrays.deepToString((Object[]) decode(expected, bytes)));
	}

	/**
	 * Varargs shorthand for building nested expected arrays.
	 */
	private static Object[] o(Object... values) {
		return values;
	}

	/** Reads b in the shape of expected: a list (count, then length and bytes of each piece), a string or a number. */
	private static Object decode(Object expected, byte[] b) throws Exception {
		if (expected instanceof String)
			return new String(b, "UTF-8");
		if (!(expected instanceof Object[]))
			return b.length == 0 ? 0L : new BigInteger(b).longValue();
		Object[] shape = (Object[]) expected;
		// The count and each length are single signed bytes, so this reader handles only counts
		// and pieces under 128 bytes.
		Object[] pieces = new Object[b[0]];
		for (int i = 0, pos = 1; i < pieces.length; i++) {
			int len = b[pos++];
			// A piece beyond the expected shape is decoded as a string.
			pieces[i] = decode(i < shape.length ? shape[i] : "", Arrays.copyOfRange(b, pos, pos += len));
		}
		return pieces;
	}
}
