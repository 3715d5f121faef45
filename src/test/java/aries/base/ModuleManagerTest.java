package aries.base;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.servlet.http.HttpServlet;

import org.junit.Test;

import aries.base.config.ConfigCache;

/**
 * The module loader defines the module classes itself and takes every other class from where it is shared: the base
 * layer and the JDK from the bootstrap loader (here, in a test, the class path), the servlet API from the
 * application's loader.
 */
public class ModuleManagerTest {

	@Test
	public void moduleClassesAreOwnOthersShared() throws Exception {
		ModuleManager.ModuleLoader loader = new ModuleManager.ModuleLoader();
		loader.setApplicationLoader(getClass().getClassLoader());

		Class module = loader.loadClass("aries.runtime.NamedThreadFactory");
		assertSame(loader, module.getClassLoader());
		assertNotSame(aries.runtime.NamedThreadFactory.class, module);
		assertSame(ConfigCache.class, loader.loadClass("aries.base.config.ConfigCache"));
		assertSame(HttpServlet.class, loader.loadClass("javax.servlet.http.HttpServlet"));
		assertSame(String.class, loader.loadClass("java.lang.String"));
	}
}
