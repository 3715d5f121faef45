package aries.base.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import aries.base.PlatformObjectCounter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A traced collection reaches the old bucket only once it holds the minimum element count. */
public class BucketManagerTest {

	@Test
	public void collectionMovesToOldBucketAtMinimumCount() {
		PlatformObjectCounter.collection_minimum_trace_count = 3;
		List<String> small = new ArrayList<String>();
		List<String> big = new ArrayList<String>();
		big.add("a");
		big.add("b");
		big.add("c");
		int before = BucketManager.COLLECTION_OLD_BUCKET.size();
		PlatformObjectCounter.add(small);
		PlatformObjectCounter.add(big);
		BucketManager.gc();
		assertEquals(before + 1, BucketManager.COLLECTION_OLD_BUCKET.size());
		assertSame(big, BucketManager.COLLECTION_OLD_BUCKET.getFirst().inner.get());
		small.add("x");
		small.add("y");
		small.add("z");
		BucketManager.gc();
		assertEquals(before + 2, BucketManager.COLLECTION_OLD_BUCKET.size());
	}
}
