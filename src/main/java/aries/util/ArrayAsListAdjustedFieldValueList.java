/*
 * Exposes an object's own declared field values as a read-only list in which arrays appear as
 * lists. Values are read on each get, so changes to the object show through. A field not
 * accessible here makes get throw a RuntimeException.
 */
package aries.util;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.List;

public class ArrayAsListAdjustedFieldValueList {
	
	public static List createView(final Object pojo) {
		final Field[] fields = pojo.getClass().getDeclaredFields();
		return new AbstractList() {
			public int size() {
				return fields.length;
			}
			public Object get(int index) {
				try {
					return ArrayAsListAdjuster.adjust(fields[index].get(pojo));
				} catch(IllegalAccessException ex) {
					throw new RuntimeException(ex);
				}
			}
		};
	}
}
