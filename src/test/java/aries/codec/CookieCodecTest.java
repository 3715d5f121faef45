/*
 * Checks CookieCodec. parse splits on "; " and percent-decodes values, so x%3by becomes x;y.
 * format re-encodes them so that a round trip keeps both entries. A pair without = raises
 * CodecException.
 */
package aries.codec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CookieCodecTest {
	@Test
	public void parseAndFormatRoundTrip() throws Exception {
		ValueMap m = CookieCodec.parse("WMONID=abc; name=x%3by");
		assertEquals("abc", m.getString("WMONID"));
		assertEquals("x;y", m.getString("name"));
		ValueMap back = CookieCodec.parse(CookieCodec.format(m));
		assertEquals("x;y", back.getString("name"));
		assertEquals(2, back.length());
	}

	@Test(expected = CodecException.class)
	public void missingEqualsIsACodecException() throws Exception {
		CookieCodec.parse("novalue");
	}
}
