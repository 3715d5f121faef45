/*
 * Parses JSON text with org.json into JsonObject (an object), JsonArray, or the plain value.
 */
package aries.json;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonParser {
	/**
	 * Reads one JSON value with org.json's tokener, so an object, an array or a plain value may
	 * come back.
	 */
	public static Object parse(String text) {
		return convert(new JSONTokener(text).nextValue());
	}

	/**
	 * Recursive: {"a":[1,null]} becomes a JsonObject whose a is a JsonArray holding the number 1
	 * and the text "null".
	 */
	private static Object convert(Object v) {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			JsonObject result = new JsonObject();
			// JsonObject is a Properties hash table, so the key order of the text is not kept.
			for (Iterator it = o.keys(); it.hasNext();) {
				String key = (String) it.next();
				result.put(key, convert(o.get(key)));
			}
			return result;
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			JsonArray result = new JsonArray();
			for (int i = 0; i < a.length(); i++)
				result.add(convert(a.get(i)));
			return result;
		}
		if (v == JSONObject.NULL)
			return "null";
		return v;
	}
}
