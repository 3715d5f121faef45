/*
 * A JSON object as Properties: nested objects are JsonObjects, arrays JsonArrays, null the text "null".
 */
package aries.json;

import java.util.Properties;

public class JsonObject extends Properties {
	private static final long serialVersionUID = 1L;

	public JsonObject() {
	}

	public JsonObject(Properties p) {
		putAll(p);
	}

	/** the object's keys, or null for none */
	public static String[] keys(JsonObject o) {
		if (o == null)
			return null;
		return (String[]) o.keySet().toArray(new String[o.size()]);
	}
}
