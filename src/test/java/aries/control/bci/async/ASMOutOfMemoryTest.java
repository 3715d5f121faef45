package aries.control.bci.async;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import aries.base.PlatformObjectCounter;
import aries.base.config.ConfigCache;
import aries.config.AgentConfigValueDef;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.asm.util.ASMUtilTest;

/** The OutOfMemoryError patch (trace_oom) on a class with the same two constructors. */
public class ASMOutOfMemoryTest {

	public static class Error {
		public Error() {
		}

		public Error(String message) {
		}
	}

	@BeforeClass
	public static void defaults() {
		ConfigCache.setAgentConfigValueDef(AgentConfigValueDef.names);
	}

	@After
	public void clear() {
		PlatformObjectCounter.out_of_memory = false;
	}

	/** a message-less instance made up front (H2's DbException) is no out of memory */
	@Test
	public void onlyTheMessageConstructorSetsTheFlag() throws Exception {
		byte[] patched = BCIFactory.create(BCI_TYPE.OUT_OF_MEMORY).patch(ASMUtilTest.read(Error.class));
		Class c = ASMUtilTest.define(Error.class.getName(), patched, getClass().getClassLoader());
		c.getConstructor().newInstance();
		assertFalse(PlatformObjectCounter.out_of_memory);
		c.getConstructor(String.class).newInstance("Java heap space");
		assertTrue(PlatformObjectCounter.out_of_memory);
	}
}
