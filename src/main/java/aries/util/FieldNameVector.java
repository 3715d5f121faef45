/*
 * The values of a class's public static String constants, in the order Class.getFields gives
 * them (declaration order in HotSpot), e.g. the field names of MetricFieldNames.
 */
package aries.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FieldNameVector {
	private final List names = new ArrayList();
	private final Set nameSet = new HashSet();

	public static FieldNameVector toMap(Class c) {
		FieldNameVector vector = new FieldNameVector();
		Field[] fields = c.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			if (!Modifier.isStatic(f.getModifiers()) || f.getType() != String.class)
				continue;
			try {
				Object name = f.get(null);
				if (name != null && vector.nameSet.add(name))
					vector.names.add(name);
			} catch (IllegalAccessException e) {
				// public fields: not reached
			}
		}
		return vector;
	}

	public int size() {
		return names.size();
	}

	public Object get(int index) {
		return names.get(index);
	}
}
