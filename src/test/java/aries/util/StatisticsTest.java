/*
 * Tests three aries.util helpers: a time-limited collector that drops a value from its running sum
 * once that value's Mark reports an age at or past the window, the fixed results of HashUtil.hash,
 * and SortUtil.sort_with_key.
 */
package aries.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatisticsTest {

	/** A Mark whose age the test sets. */
	static class AgedMark implements Mark {
		long age;

		public long getDuration() {
			return age;
		}
	}

	@Test
	public void valuesLeaveTheWindowOldestFirst() {
		CollectingAction sum = new CollectingAction() {
			public Object getAddedAccumulated(Object acc, Object added) {
				return (Long) acc + (Long) added;
			}

			public Object getRemovedAccumulated(Object acc, Object removed) {
				return (Long) acc - (Long) removed;
			}

			public Object getStatistic(Object acc, int windowMillis) {
				return acc;
			}
		};
		TimeLimitedRecentStatisticCollectorV2 c = new TimeLimitedRecentStatisticCollectorV2(1000, 0L, sum);
		AgedMark first = new AgedMark();
		AgedMark second = new AgedMark();
		c.add(1L, first);
		c.add(10L, second);
		assertEquals(11L, c.getStatistic());
		// An age equal to the 1000 window already removes a value, so the sum goes from 11 to 10
		// by subtracting 1.
		first.age = 1000;
		assertEquals(10L, c.getStatistic());
		second.age = 999;
		assertEquals(10L, c.getStatistic());
		second.age = 5000;
		assertEquals(0L, c.getStatistic());
	}

	@Test
	public void textHashIsFixed() {
		// The keys travel with the texts; the same text must give the same key in every run.
		assertEquals(524041007, HashUtil.hash("select * from t where id = ?"));
		assertEquals(-1885785242, HashUtil.hash("main"));
		assertEquals(1509650188, HashUtil.hash("\u00e9"));
		assertEquals(0, HashUtil.hash(null));
	}

	@Test
	public void sortWithKeyMovesKeysAlong() {
		int[] keys = { 1, 2, 3, 4, 9 };
		long[] vals = { 30, 10, 50, 30, -1 };
		// Only the first 4 pairs are sorted, and with false the values come out descending: keys
		// follow their values to 3,1,4,2, and the pair past the count, 9 and -1, stays put.
		SortUtil.sort_with_key(keys, vals, 4, false);
		assertEquals("[3, 1, 4, 2, 9]", java.util.Arrays.toString(keys));
		assertEquals("[50, 30, 30, 10, -1]", java.util.Arrays.toString(vals));
	}
}
