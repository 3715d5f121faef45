/*
 * Helpers for java.util.Map.
 */
package aries.util;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

public class MapUtil {
	/**
	 * The value of key; if there is none, factory.get(key) is stored and returned. On a
	 * ConcurrentMap two threads may both build a value, but both get the one that was stored.
	 */
	public static Object getExistOrInitial(Map map, Object key, Function factory) {
		Object value = map.get(key);
		if (value != null)
			return value;
		value = factory.get(key);
		if (map instanceof ConcurrentMap) {
			Object existing = ((ConcurrentMap) map).putIfAbsent(key, value);
			return existing != null ? existing : value;
		}
		map.put(key, value);
		return value;
	}
}
