/*
 * Round-trips the tagged value types through toBytes and TypeUtil.next, reading both from a byte
 * array at an offset and from an InputStream. sample() builds one map holding each value kind,
 * with nulls inside lists, string arrays and tables. Read-back values are re-encoded and compared
 * byte for byte with the original, so any change of kind or width fails. Further tests cover
 * consecutive values, equality in lists, over-long text and the error messages for bad input.
 */
package aries.lang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class TypeUtilTest {

	private static TMAP sample() {
		TLIST list = new TLIST();
		// A null element and non-ASCII characters check that string arrays carry both.
		list.add(new STRINGS(new String[] { "a", null, "\u00e9\u4e2d" }));
		// A null list element must read back as null, not be skipped: the list size stays 4.
		list.add(null);
		INTS ints = new INTS(2);
		ints.set(0, -1);
		ints.set(1, 7);
		list.add(ints);
		LONGS longs = new LONGS(1);
		// The most negative long checks that the full 64-bit width survives.
		longs.set(0, Long.MIN_VALUE);
		list.add(longs);

		TABLE table = new TABLE(new String[] { "key", "name", "stack" });
		table.putProperty("total", new INT(1));
		// addRow returns the index of the new row, used to address its cells.
		int row = table.addRow();
		table.set(row, 0, new LONG(42L));
		table.set(row, 1, new TINY_STRING("main"));
		// column 2 stays unset

		TMAP inner = new TMAP();
		inner.put("flag", new BOOL(true));

		TMAP m = new TMAP();
		m.put("list", list);
		m.put("table", table);
		m.put("inner", inner);
		// A STRING holding null: the key stays present while its string value reads as null.
		m.put("lockName", new STRING(null));
		m.put("str", new STRING("x"));
		m.put("long_str", new LONG_STRING("y"));
		m.put("byte", new BYTE(true));
		m.put("short", new SHORT((short) -2));
		m.put("float", new FLOAT(1.5f));
		m.put("bytes", new LONG_BYTES(new byte[] { 1, 2, 3 }));
		return m;
	}

	/** every value kind, nested and null, reads back from bytes and from a stream */
	@Test
	public void mapOfEveryKindReadsBack() {
		byte[] bytes = sample().toBytes();

		TMAP fromBytes = (TMAP) TypeUtil.next(bytes, 0);
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		TMAP fromStream = (TMAP) TypeUtil.next(in);
		// The stream reader must consume exactly the value's bytes and no more.
		assertEquals("the stream is read to the end of the value", 0, in.available());

		for (TMAP m : new TMAP[] { fromBytes, fromStream }) {
			// Identical bytes after re-encoding show no value changed kind or width on the way.
			assertArrayEquals(bytes, m.toBytes());
			assertNull(m.stringValue("lockName"));
			assertTrue(m.containsKey("lockName"));
			assertEquals(18, m.get("str").getType());
			assertEquals(19, m.get("long_str").getType());
			assertEquals("y", m.stringValue("long_str"));
			assertEquals(-2, m.intValue("short"));
			// A missing key gives 0 rather than an exception.
			assertEquals(0, m.intValue("missing"));
			assertTrue(m.boolValue("byte"));
			assertTrue(((TMAP) m.get("inner")).boolValue("flag"));

			TLIST list = (TLIST) m.get("list");
			assertEquals(4, list.size());
			assertEquals("\u00e9\u4e2d", ((STRINGS) list.get(0)).get(2));
			assertNull(((STRINGS) list.get(0)).get(1));
			assertNull(list.get(1));
			// INTS and LONGS both read through the common NUMBERA view.
			assertEquals(7, ((NUMBERA) list.get(2)).longValue(1));
			assertEquals(Long.MIN_VALUE, ((NUMBERA) list.get(3)).longValue(0));

			TABLE table = (TABLE) m.get("table");
			assertEquals(1, table.size());
			assertEquals("key, name, stack", table.getHeadString());
			assertEquals(17, table.get(0, 1).getType());
			// The unset column reads back as null.
			assertNull(table.get(0, 2));
		}
	}

	/** a value sent after another one in a stream is read from where the first ended */
	@Test
	public void valuesFollowEachOtherInAStream() {
		byte[] a = new STRING("first").toBytes();
		byte[] b = new INT(5).toBytes();
		byte[] both = new byte[a.length + b.length];
		System.arraycopy(a, 0, both, 0, a.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		ByteArrayInputStream in = new ByteArrayInputStream(both);
		// The first read leaves the stream right after the STRING, so the second one gets the INT.
		assertEquals(new STRING("first"), TypeUtil.next(in));
		assertEquals(5, ((NUMBER) TypeUtil.next(in)).intValue());
		// Reading from the byte array at the first value's length lands on the INT as well.
		assertEquals(5, ((INT) TypeUtil.next(both, a.length)).value);
	}

	/** TLIST finds a STRING by value, as ConfigRequestHandler's restart keys do */
	@Test
	public void listFindsStringByValue() {
		TLIST keys = new TLIST();
		keys.add(new STRING("a"));
		keys.add(new STRING(null));
		assertTrue(keys.contains(new STRING("a")));
		assertEquals(1, keys.indexOf(new STRING(null)));
		// Same text but a different kind does not match: equality includes the type.
		assertFalse(keys.contains(new TINY_STRING("a")));
	}

	/** a text longer than its length field allows is cut at a character boundary, not wrapped */
	@Test
	public void longTextIsCutToItsLengthField() {
		// 200 copies of a non-ASCII character; the read-back text is its first 127 characters,
		// whole characters only.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 200; i++) {
			sb.append('\u00e9');
		}
		TINY_STRING t = (TINY_STRING) TypeUtil.next(new TINY_STRING(sb.toString()).toBytes(), 0);
		assertEquals(127, t.value.length());
		assertEquals(sb.substring(0, 127), t.value);
	}

	@Test
	public void unknownTagFails() {
		try {
			// 99 as the first byte is not a known tag.
			TypeUtil.next(new byte[] { 99, 0, 0, 0, 0 }, 0);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("unknown type tag 99", e.getMessage());
		}
	}

	@Test
	public void truncatedValueFails() {
		byte[] bytes = sample().toBytes();
		// Drops the last byte, so the reader runs out inside the value.
		byte[] cut = new byte[bytes.length - 1];
		System.arraycopy(bytes, 0, cut, 0, cut.length);
		try {
			TypeUtil.next(cut, 0);
			fail();
		} catch (RuntimeException e) {
			// The byte-array reader reports truncation with the same "end of stream" message as a
			// stream.
			assertEquals("end of stream", e.getMessage());
		}
	}
}
