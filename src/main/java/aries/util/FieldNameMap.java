/*
 * A table between the names of a class's public static int, short and byte constants and their
 * values, e.g. ProfileCodes.CODE_50 <-> 50. Where two constants share a value, the first found
 * keeps it.
 */
package aries.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class FieldNameMap {
	private final Map namesByKey = new HashMap();
	private final Map keysByName = new HashMap();

	public static FieldNameMap toMap(Class c) {
		FieldNameMap map = new FieldNameMap();
		Field[] fields = c.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			Class t = f.getType();
			if (!Modifier.isStatic(f.getModifiers()) || (t != int.class && t != short.class && t != byte.class))
				continue;
			try {
				Integer key = Integer.valueOf(((Number) f.get(null)).intValue());
				if (!map.namesByKey.containsKey(key))
					map.namesByKey.put(key, f.getName());
				map.keysByName.put(f.getName(), key);
			} catch (IllegalAccessException e) {
				// public fields: not reached
			}
		}
		return map;
	}

	/**
	 * The constant's name, or null if no constant has this value.
	 */
	public String getName(int key) {
		return (String) namesByKey.get(Integer.valueOf(key));
	}

	/**
	 * The constant's value, or 0 if there is no constant of this name.
	 */
	public int getKey(String name) {
		Integer key = (Integer) keysByName.get(name);
		return key == null ? 0 : key.intValue();
	}
}
