/*
 * Two values taken together, equal to another Pair with equal values; used as a map or set key.
 */
package aries.util;

public class Pair {
	private final Object first;
	private final Object second;

	private Pair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	public static Pair create(Object first, Object second) {
		return new Pair(first, second);
	}

	public Object getFirst() {
		return first;
	}

	public Object getSecond() {
		return second;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Pair))
			return false;
		Pair p = (Pair) o;
		return same(first, p.first) && same(second, p.second);
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public int hashCode() {
		return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
	}

	public String toString() {
		return "(" + first + "," + second + ")";
	}
}
