/*
 * Small sorts of arrays of which only the first n items are in use.
 */
package aries.util;

import java.util.Arrays;

public class SortUtil {
	/**
	 * The first n strings, sorted ascending, in a new array.
	 */
	public static String[] sort(String[] values, int n) {
		String[] sorted = new String[n];
		System.arraycopy(values, 0, sorted, 0, n);
		Arrays.sort(sorted);
		return sorted;
	}

	/**
	 * Sorts the first n vals, ascending or descending, and moves each key with its val. Stable:
	 * keys with equal vals keep their order.
	 */
	public static void sort_with_key(int[] keys, long[] vals, int n, boolean asc) {
		for (int i = 1; i < n; i++) {
			int key = keys[i];
			long val = vals[i];
			int j = i - 1;
			while (j >= 0 && (asc ? vals[j] > val : vals[j] < val)) {
				keys[j + 1] = keys[j];
				vals[j + 1] = vals[j];
				j--;
			}
			keys[j + 1] = key;
			vals[j + 1] = val;
		}
	}
}
