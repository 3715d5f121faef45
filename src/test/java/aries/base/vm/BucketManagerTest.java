package aries.base.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import aries.base.PlatformObjectCounter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A collection is traced once, from the add that brings it to the minimum element count. */
public class BucketManagerTest {

	@Test
	public void collectionIsTracedOnceAtMinimumCount() {
		PlatformObjectCounter.collection_minimum_trace_count = 3;
		List<String> small = new ArrayList<String>();
		List<String> big = new ArrayList<String>();
		int before = BucketManager.COLLECTION_OLD_BUCKET.size();
		for (int i = 0; i < 5; i++) {
			// as the woven ArrayList.add(E) does: its hook and that of the private add it calls, then the element
			PlatformObjectCounter.add(big);
			PlatformObjectCounter.add(big);
			big.add("e");
		}
		PlatformObjectCounter.add(small);
		small.add("x");
		BucketManager.gc();
		assertEquals(before + 1, BucketManager.COLLECTION_OLD_BUCKET.size());
		assertSame(big, BucketManager.COLLECTION_OLD_BUCKET.getFirst().inner.get());
	}
}
