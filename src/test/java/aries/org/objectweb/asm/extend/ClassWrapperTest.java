/*
 * Checks that the ClassWrapper which ASMUtil.parse builds from the bytes of the nested Child class
 * resolves its superclass and interface chains through the class loader placed in Hooking.CONTEXT.
 * The first test's loader has no parent, serves class files only as resources and refuses every
 * loadClass call, so each name must come from reading class bytes. The second test's empty loader
 * cannot find Base's class file. The @After method clears the context after each test.
 */
package aries.org.objectweb.asm.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import aries.base.Hooking;
import aries.control.bci.asm.util.ASMUtil;

/**
 * The *_super and *_interface config keys match on the whole hierarchy, read
 * from class bytes through the transforming loader, never by loading classes.
 */
public class ClassWrapperTest {

	/**
	 * Base's Serializable reaches Child only through the superclass, so it appears only if the
	 * superclass's bytes are read.
	 */
	public static class Base implements Serializable {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Runnable reaches Child only as Marker's own super-interface.
	 */
	public interface Marker extends Runnable {
	}

	/**
	 * Child names only Marker directly, so the other two interfaces have to be gathered from the
	 * hierarchy.
	 */
	public static abstract class Child extends Base implements Marker {
	}

	@After
	public void clear() {
		Hooking.CONTEXT.remove();
	}

	@Test
	public void superClassesAndInterfacesComeFromClassBytesOfTheLoader() throws Exception {
		final ClassLoader test = getClass().getClassLoader();
		// serves class files but loads no class
		Hooking.CONTEXT.set(new ClassLoader(null) {
			@Override
			protected URL findResource(String name) {
				return test.getResource(name);
			}

			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Any attempt to load a class fails here, so the assertions pass only when names
				// come from class files.
				throw new ClassNotFoundException(name);
			}
		});

		ClassWrapper cw = ASMUtil.parse(bytes(Child.class));

		assertEquals(Base.class.getName(), cw.getSuperClassName());
		// The chain runs from Child's direct superclass up to java.lang.Object.
		assertEquals(Arrays.asList(Base.class.getName(), "java.lang.Object"), Arrays.asList(cw.getAllSuperClassNames()));
		assertEquals(Arrays.asList(Marker.class.getName()), Arrays.asList(cw.getInterfaceNames()));
		List<String> all = Arrays.asList(cw.getAllInterfaceNames());
		assertTrue(all.toString(), all.containsAll(Arrays.asList(Marker.class.getName(), "java.lang.Runnable",
				"java.io.Serializable")));
		// Three names and no more, so an interface reached by two paths is listed once.
		assertEquals(3, all.size());
		assertFalse(cw.isInterface());
		// One wrapper per method node.
		assertEquals(cw.methods.size(), cw.methodWrappers.size());
		assertTrue(cw.contains("<init>", "()V"));
	}

	@Test
	public void anUnknownSuperClassEndsTheChain() throws Exception {
		// Base's name comes from Child's own bytes, but this loader can't find Base's class file,
		// so the chain stops at Base instead of failing.
		Hooking.CONTEXT.set(new ClassLoader(null) {
		});
		ClassWrapper cw = ASMUtil.parse(bytes(Child.class));
		assertEquals(Arrays.asList(Base.class.getName()), Arrays.asList(cw.getAllSuperClassNames()));
	}

	private static byte[] bytes(Class c) throws Exception {
		return aries.control.bci.asm.util.ASMUtilTest.read(c);
	}
}
