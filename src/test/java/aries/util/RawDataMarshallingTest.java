/*
 * Builds a raw data payload with the library's marshallers and reads it back with a small reader
 * of the list format. The field pos is the read cursor. readCount decodes a count or length,
 * readList reads a count and then that many length-prefixed items, and readNullable reads a nested
 * piece from offset 0 without moving the outer cursor. The second test checks indexing, printing
 * and range iteration of a merged array that holds empty parts.
 */
package aries.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Raw data as RawDataSender builds it (4-byte data id, then a ByteArrayListMarshaller list) read
 * back by the list format: counts and lengths up to 127 in one byte, longer ones as -n and n
 * big-endian bytes.
 */
public class RawDataMarshallingTest {

	/**
	 * The tests set this before each top-level read.
	 */
	private int pos;

	/**
	 * A non-negative first byte is the value itself. A negative one, -n, means n bytes follow; the
	 * first is sign-extended. For example, -2, 0x00, 0xC8 reads as 200.
	 */
	private long readCount(byte[] b) {
		int n = b[pos++];
		if (n >= 0)
			return n;
		long v = b[pos++];
		for (int i = 1; i < -n; i++)
			v = (v << 8) | (b[pos++] & 0xFF);
		return v;
	}

	private List<byte[]> readList(byte[] b) {
		List<byte[]> items = new ArrayList<byte[]>();
		for (long c = readCount(b); c > 0; c--) {
			int len = (int) readCount(b);
			items.add(Arrays.copyOfRange(b, pos, pos + len));
			pos += len;
		}
		return items;
	}

	/** What a reader makes of a NullableMarshaller piece: null, or the one item. */
	private byte[] readNullable(byte[] piece) {
		// The outer cursor is restored after the nested read.
		int saved = pos;
		pos = 0;
		List<byte[]> items = readList(piece);
		pos = saved;
		// An empty list stands for null, and a one-item list for its value.
		return items.isEmpty() ? null : items.get(0);
	}

	@Test
	public void rawDataPayloadReadsBack() throws Exception {
		byte[] blob = new byte[200];
		for (int i = 0; i < blob.length; i++)
			blob[i] = (byte) i;
		// Five items: a non-ASCII string, a null and an empty nullable string, a 200-byte blob
		// whose length needs the long form, and an error detail.
		ImmutableByteArray body = ByteArrayListMarshaller.marshall(
				StringMarshaller.INSTANCE.marshall("h\u00e9llo"),
				NullableMarshaller.marshall(StringMarshaller.INSTANCE, null),
				NullableMarshaller.marshall(StringMarshaller.INSTANCE, ""),
				BytesMarshaller.INSTANCE.marshall(blob),
				CommonRawDataMarshaller.marshallErrorDetail((short) 3, 70000));
		// The data id 20 goes in front of the body as four bytes.
		ImmutableByteArray payload = MergedImmutableByteArray.create(Int32Marshaller.marshall(20), body);
		byte[] bytes = BytesFromImmutableByteArray.create(payload);

		// get() over the merged parts agrees with iterate(), which the copy used.
		for (int i = 0; i < bytes.length; i++)
			assertEquals(bytes[i], payload.get(i));
		assertArrayEquals(new byte[] { 0, 0, 0, 20 }, Arrays.copyOf(bytes, 4));

		// Skips the four-byte id.
		pos = 4;
		List<byte[]> items = readList(bytes);
		// The list accounts for every byte of the payload.
		assertEquals(bytes.length, pos);
		assertEquals(5, items.size());
		assertEquals("h\u00e9llo", new String(items.get(0), "UTF-8"));
		assertNull(readNullable(items.get(1)));
		// An empty string stays distinct from null.
		assertArrayEquals(new byte[0], readNullable(items.get(2)));
		assertArrayEquals(blob, items.get(3));
		pos = 0;
		List<byte[]> detail = readList(items.get(4));
		assertArrayEquals(new byte[] { 3 }, detail.get(0));
		// 70000 is 0x011170, three big-endian bytes.
		assertArrayEquals(new byte[] { 1, 0x11, 0x70 }, detail.get(1));
	}

	@Test
	public void mergedRangeSkipsEmptyParts() {
		ImmutableByteArray merged = MergedImmutableByteArray.create(
				EmptyImmutableByteArray.INSTANCE,
				ImmutableByteArrayFromBytes.wrap(new byte[] { 1, 2 }),
				EmptyImmutableByteArray.INSTANCE,
				ImmutableByteArrayFromBytes.wrap(new byte[] { 3, 4, 5 }),
				EmptyImmutableByteArray.INSTANCE);
		assertEquals(5, merged.length());
		// Index 2 falls in the second non-empty part, whose first byte is 3.
		assertEquals(3, merged.get(2));
		assertEquals("(1,2,3,4,5)", ImmutableByteArrayToString.toStringV2(merged));
		final StringBuilder sb = new StringBuilder();
		// Visits indices 1 to 3, as the result "234" shows, so the end index is excluded.
		merged.iterate(1, 4, new ByteArrayVisitor() {
			public void visit(byte b) {
				sb.append(b);
			}
		});
		assertEquals("234", sb.toString());
	}
}
