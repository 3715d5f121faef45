/*
 * Turns any array, including primitive and nested arrays, recursively into a read-only lazy list
 * view; null stays null and non-arrays pass through unchanged.
 */
package aries.util;

import java.lang.reflect.Array;
import java.util.AbstractList;

public class ArrayAsListAdjuster {
	
	public static Object adjust(final Object nullable) {
		if( nullable == null ) return null;
		Class c = nullable.getClass();
		if(!c.isArray()) return nullable;
		return new AbstractList() {
			public int size() {
				return Array.getLength(nullable);
			}
			public Object get(int index) {
				return adjust(Array.get(nullable, index));
			}
		};
	}
}
