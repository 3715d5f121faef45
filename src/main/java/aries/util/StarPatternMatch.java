/*
 * A '*' wildcard pattern (see StringCompare for the forms it takes), matched with match.
 */
package aries.util;

public class StarPatternMatch extends StringCompare {
	public StarPatternMatch(String pattern) {
		super(pattern);
	}

	public boolean match(String str) {
		return include(str);
	}
}
