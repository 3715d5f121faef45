/*
 * Holds method rules as MethodKey entries in an ObjectHashtable that is created on the first
 * addRule. addRule splits at the first "(", so "a.B(I)V" becomes "a.B" with signature "(I)V", and
 * a rule without "(" gets a null signature.
 */
package aries.control.rule;

import aries.control.util.ObjectHashtable;

public class MethodFilter {

	private ObjectHashtable rules = null;

	private boolean exclude = false;

	public MethodFilter() {
		super();
	}

	public MethodFilter(boolean exclude) {
		this();
		this.exclude = exclude;
	}

	public boolean getExclude() {
		return exclude;
	}

	public int countRules() {
		return rules != null ? rules.size() : 0;
	}


	public boolean isEmpty() {
		return (rules == null || rules.isEmpty());
	}

	public void addRule(String signature) {
		if (rules == null) {
			rules = new ObjectHashtable();
		}

		int indexOfParameter = signature.indexOf("(");
		if (indexOfParameter < 0) {
			rules.put(new MethodKey(signature, null));
		} else {
			rules.put(new MethodKey(signature.substring(0, indexOfParameter), signature.substring(indexOfParameter)));
		}
	}

	public boolean matches(String className, String subsig) {
		return matchesStrict(className, subsig, false);
	}

	/**
	 * The exclude parameter decides the empty case: with no rules, an exclude check never matches
	 * and an include check always matches.
	 */
	public boolean matchesStrict(String className, String subsig, boolean exclude) {
		if (exclude) {
			return (rules != null) && (rules.containsMatch(new MethodKey(className, subsig)));
		} else {
			return (rules == null) || (rules.containsMatch(new MethodKey(className, subsig)));
		}
	}

}
