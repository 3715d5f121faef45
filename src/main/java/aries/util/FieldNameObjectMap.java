/*
 * The values of a class's public static fields by field name, e.g. the default of every agent
 * setting in AgentConfigValueDef (including those it inherits).
 */
package aries.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class FieldNameObjectMap {
	private final Map values = new HashMap();

	/**
	 * declaredOnly: only the fields the class itself declares, not inherited ones. finalOnly: only
	 * final fields, which leaves out mutable statics such as the map being built.
	 */
	public static FieldNameObjectMap toMap(Class c, boolean declaredOnly, boolean finalOnly) {
		FieldNameObjectMap map = new FieldNameObjectMap();
		Field[] fields = c.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			int mod = f.getModifiers();
			if (!Modifier.isStatic(mod) || (finalOnly && !Modifier.isFinal(mod))
					|| (declaredOnly && f.getDeclaringClass() != c))
				continue;
			try {
				map.values.put(f.getName(), f.get(null));
			} catch (IllegalAccessException e) {
				// public fields: not reached
			}
		}
		return map;
	}

	public Object get(String name) {
		return values.get(name);
	}

	/**
	 * The value as setting text: arrays and StringSets as their items joined by ",", anything else
	 * by String.valueOf; null if there is no such field or its value is null.
	 */
	public String getName(String name) {
		Object value = values.get(name);
		if (value == null)
			return null;
		if (value instanceof StringSet) {
			value = ((StringSet) value).toStrings();
		}
		if (value instanceof Object[]) {
			Object[] items = (Object[]) value;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < items.length; i++) {
				if (i > 0)
					sb.append(',');
				sb.append(items[i]);
			}
			return sb.toString();
		}
		return String.valueOf(value);
	}
}
