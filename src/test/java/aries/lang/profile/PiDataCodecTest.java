package aries.lang.profile;

import static org.junit.Assert.assertTrue;

import aries.runtime.recorder.dump.MessageCodec;

import org.junit.Test;

public class PiDataCodecTest {

	/**
	 * MessageCodec picks each item's encoder by its profileType and casts to that encoder's class,
	 * so an item with another item's code, or no known code, fails here.
	 */
	@Test
	public void everyItemCarriesTheCodeOfItsEncoder() {
		PiSql sql = new PiSql(1, 2, (byte) 1);
		sql.inlineParameters = new InlineParameter[] { new InlineParameter("1", 7) };
		sql.boundParameters = new BoundParameter[] { new BoundParameter("1", "v", (byte) 1, -1, -1) };
		PiData[] items = new PiData[] { new PiError(1, 2, (short) 3, 4), new PiMethod(5, 1, 2, false),
				new PiExternalCall(1, 2), sql, new PiSqlFetch(1, 2, 3, 4), new PiMessage(1, 2, "m", 0),
				new PiDBMessage((byte) 1, 2, 3, "d"), new PiFile("f"), new PiSocket(), new PiThread(),
				new PiMethodParameter(1, 2, 3, "p"), new PiMethodReturn(1, 2, 3, "r") };
		assertTrue(MessageCodec.marshallPiDataArray(items).length() > 0);
	}
}
