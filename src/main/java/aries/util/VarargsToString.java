/*
 * The parenthesised form of its arguments: (a,b,c).
 */
package aries.util;

public class VarargsToString {
	public static String toString(Object... args) {
		return ImmutableListToString.toStringV2(ImmutableListUsingArray.wrap(args));
	}
}
