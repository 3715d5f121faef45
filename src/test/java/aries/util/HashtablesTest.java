/*
 * Exercises the util package's primitive-keyed tables and sets: IntKeyHashtable through repeated
 * growth and removal, ThreadKeyHashtable found by a thread or by its hash code, StringSet prefix
 * matching, and LongSet and IntSet enumeration with duplicate puts.
 */
package aries.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Enumeration;

import org.junit.Test;

public class HashtablesTest {

	@Test
	public void intKeysSurviveGrowthAndRemoval() {
		// Load factor 0.1 as in MethodSamplingTargetChooser: the table grows on almost every put.
		IntKeyHashtable t = new IntKeyHashtable(10, 0.1f);
		// Keys i*7919 run from -395950 to 388031, so negative keys are covered as well.
		for (int i = -50; i < 50; i++)
			t.put(i * 7919, "v" + i);
		// Removes every even i, half of the hundred keys.
		for (int i = -50; i < 50; i += 2)
			assertEquals("v" + i, t.remove(i * 7919));
		assertEquals(50, t.size());
		for (int i = -50; i < 50; i++)
			assertEquals(i % 2 != 0, t.containsKey(i * 7919));
		int n = 0;
		for (Enumeration e = t.elements(); e.hasMoreElements(); e.nextElement())
			n++;
		assertEquals(50, n);
		assertNull(t.remove(12345));
		t.clear();
		assertTrue(t.isEmpty());
	}

	@Test
	public void threadTableFindsByThreadHash() {
		// Capacity 1 forces the table to grow while twenty threads are added.
		ThreadKeyHashtable t = new ThreadKeyHashtable(1, 1.0f);
		Thread[] threads = new Thread[20];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread();
			t.put(threads[i], Integer.valueOf(i));
		}
		// A lookup by the int hash code finds the same entry as the thread itself.
		assertEquals(Integer.valueOf(7), t.get(threads[7].hashCode()));
		assertEquals(Integer.valueOf(7), t.remove(threads[7]));
		assertNull(t.get(threads[7].hashCode()));
		assertFalse(t.containsKey(threads[7]));
		assertSame(Integer.valueOf(19), t.get(threads[19]));
		assertEquals(19, t.size());
	}

	@Test
	public void stringSetPrefixAndContents() {
		StringSet s = StringSet.createStraingSet(new String[] { "java.", "sun.", "java." });
		assertTrue(s.startsWith("java.lang.String"));
		// A string shorter than a stored prefix does not match, and contains tests exact
		// membership only.
		assertFalse(s.startsWith("jav"));
		assertFalse(s.contains("java.lang.String"));
		s.remove("sun.");
		String[] all = s.toStrings();
		assertEquals(Arrays.asList("java."), Arrays.asList(all));
	}

	@Test
	public void setsEnumerateTheirElements() {
		LongSet longs = new LongSet(1, 1.0f);
		// 5 and 2^32+5 differ only in their high 32 bits, so both must be kept apart.
		long[] keys = { 5L, (1L << 32) + 5, -1L, Long.MIN_VALUE };
		for (int i = 0; i < keys.length; i++)
			longs.put(keys[i]);
		// A repeated key adds nothing; a fifth element would overflow the four-slot seen array.
		longs.put(5L);
		long[] seen = new long[4];
		int n = 0;
		for (LongEnumeration e = longs.elements(); e.hasMoreLong();)
			seen[n++] = e.nextLong();
		Arrays.sort(seen);
		Arrays.sort(keys);
		assertTrue(Arrays.equals(keys, seen));

		IntSet ints = new IntSet(7, 1f);
		// put returns 0 for a new key and the key itself when it is already present.
		assertEquals(0, ints.put(42));
		assertEquals(42, ints.put(42));
		assertEquals(42, ints.getFast(42));
		assertEquals(0, ints.getFast(43));
		ints.remove(42);
		assertTrue(ints.isEmpty());
	}
}
