/*
 * An ObjectKeyMap whose keys are Strings; keys() enumerates them.
 */
package aries.util;

import java.util.Enumeration;

public class StringKeyHashtable extends ObjectKeyMap {
	public StringKeyHashtable() {
		super();
	}

	public StringKeyHashtable(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public Enumeration keys() {
		return enumerate(true);
	}
}
