/*
 * Checks that JsonParser.parse maps a JSON object to Properties, read through JsonObject, and an
 * array to JsonArray, with nested object keys, numbers and JSON null readable afterwards.
 */
package aries.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

public class JsonParserTest {
	@Test
	public void dataSourceNamesAndValues() {
		Object o = JsonParser.parse("{\"data-source\":{\"ExampleDS\":{},\"OtherDS\":{}},\"max-pool-size\":20,\"min\":null}");
		assertTrue(o instanceof Properties);
		JsonObject json = new JsonObject((Properties) o);
		String[] names = JsonObject.keys((JsonObject) json.get("data-source"));
		// Sorted because key order is not fixed.
		Arrays.sort(names);
		assertEquals(Arrays.asList("ExampleDS", "OtherDS"), Arrays.asList(names));
		assertEquals(20, Integer.parseInt(json.get("max-pool-size").toString()));
		// JSON null is kept as a value whose text is "null", not as a missing key.
		assertEquals("null", json.get("min").toString());
		assertTrue(JsonParser.parse("[1,2]") instanceof JsonArray);
	}
}
