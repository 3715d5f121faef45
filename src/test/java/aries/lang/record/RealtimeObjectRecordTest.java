/*
 * Writes a RealtimeObjectRecord with a time, object type, object id and three keyed values, one a
 * STRING holding null. It then reads the record back from a stream and checks each part, the entry
 * order and that re-encoding gives the same bytes.
 */
package aries.lang.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import aries.lang.FLOAT;
import aries.lang.INT;
import aries.lang.STRING;
import aries.util.TcpUtil;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class RealtimeObjectRecordTest {

	/** the record goes out as its short type and body and reads back entry by entry */
	@Test
	public void recordReadsBack() {
		RealtimeObjectRecord record = new RealtimeObjectRecord((byte) 1, 77);
		record.setTime(1234567890123L);
		record.putValue((short) 401, new FLOAT(12.5f));
		record.putValue((short) 411, new INT(30));
		record.putValue((short) 9, new STRING(null));
		byte[] bytes = record.toBytes();

		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		// The short type 103 is read off first; read() then parses only the body and must consume
		// the rest of the stream.
		assertEquals(103, TcpUtil.getshort(in));
		RealtimeObjectRecord back = (RealtimeObjectRecord) new RealtimeObjectRecord().read(in, false);
		assertEquals(0, in.available());

		assertEquals(1234567890123L, back.getTime());
		assertEquals(1, back.getOType());
		assertEquals(77, back.getOid());
		assertEquals(3, back.size());
		assertEquals(12.5f, ((FLOAT) back.getValue((short) 401)).value, 0f);
		assertEquals(30, ((INT) back.getValue((short) 411)).value);
		assertNull(((STRING) back.getValue((short) 9)).value);
		// Entries keep their insertion order: after 401 comes 411.
		assertEquals(411, back.getFirst().getNext().getKey());
		// The record read back re-encodes to the same bytes.
		assertArrayEquals(bytes, back.toBytes());
	}
}
