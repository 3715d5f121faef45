package aries.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import aries.base.vm.TraceInfoMethodStack;

import java.util.List;

import org.junit.Test;

public class MethodStackCacheTest {

	/** a call in any method of a listed class finds that class's entry, armed for a stack */
	@Test
	public void callKeyFindsTheEntryOfItsClass() {
		MethodStackCache cache = MethodStackCache.getInstance();
		cache.put("app.Order");

		List<TraceInfoMethodStack> byClass = cache.findListForCache("app.Order");
		assertSame(byClass, cache.findListForCache("app.Order.save(I)V"));
		assertEquals(1, byClass.size());
		assertTrue(byClass.get(0).newStack);

		// a class patched from the configuration alone gets its own entry on its first call
		assertNotSame(byClass, cache.findListForCache("app.OrderLine"));
		assertTrue(cache.contain("app.OrderLine"));
	}
}
