/*
 * Pairs a name with an optional method signature, hashing only the name, so keys that differ only
 * in signature share a hash. equals needs both parts equal, and a null signature equals only a
 * null signature. matches treats a null signature on this key as a wildcard: ("a.B", null) matches
 * ("a.B", "(I)V") but is not equal to it.
 */
package aries.control.rule;

import aries.control.util.Matchable;

public class MethodKey implements Matchable {

	public MethodKey(String className, String methodSignature) {
		super();
		this.className = className;
		this.methodSignature = methodSignature;
	}

	private String className;
	private String methodSignature;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof MethodKey) {
			MethodKey mk = (MethodKey) obj;
			if (methodSignature == null) {
				return className.equals(mk.className) && mk.methodSignature == null;
			} else {
				return className.equals(mk.className) && methodSignature.equals(mk.methodSignature);
			}
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return className.hashCode();
	}

	public boolean matches(Object obj) {
		if (obj instanceof MethodKey) {
			MethodKey mk = (MethodKey) obj;
			if (methodSignature == null) {
				return className.equals(mk.className);
			} else {
				return className.equals(mk.className) && methodSignature.equals(mk.methodSignature);
			}
		} else {
			return false;
		}
	}

}
