/*
 * A hash table keyed by primitive ints: a LongKeyHashtable, whose long parameters take the int
 * keys as they are.
 */
package aries.util;

public class IntKeyHashtable extends LongKeyHashtable {
	public IntKeyHashtable() {
		super();
	}

	public IntKeyHashtable(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}
}
