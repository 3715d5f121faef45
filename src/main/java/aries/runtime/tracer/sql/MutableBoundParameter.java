/*
 * Copies a BoundParameter into an object whose start and end character indexes can be reassigned,
 * and turns it back with toBoundParameter, which builds a new BoundParameter from the current
 * field values.
 */
package aries.runtime.tracer.sql;

import aries.lang.profile.BoundParameter;

public class MutableBoundParameter {
	public final String key;
	public final String value;
	public final byte type;
	public int startCharIndexOrN1;
	public int endCharIndexOrN1;

	public MutableBoundParameter(BoundParameter boundParameter) {
		this(boundParameter.key, boundParameter.value, boundParameter.type,
				boundParameter.startCharIndexOrN1, boundParameter.endCharIndexOrN1);
	}

	public MutableBoundParameter(String key, String value, byte type, int startCharIndexOrN1,
			int endCharIndexOrN1) {
		this.value = value;
		this.key = key;
		this.type = type;
		this.startCharIndexOrN1 = startCharIndexOrN1;
		this.endCharIndexOrN1 = endCharIndexOrN1;
	}

	public BoundParameter toBoundParameter() {
		return new BoundParameter(key, value, type, startCharIndexOrN1, endCharIndexOrN1);
	}

	@Override
	public String toString() {
		// For example, key "1", value "abc", type 3 and indexes 5 and 6 print as
		// "1:abc(type=3,index=5~6)".
		return String.format("%s:%s(type=%d,index=%d~%d)",
				key, this.value, type, startCharIndexOrN1, endCharIndexOrN1);
	}
}
