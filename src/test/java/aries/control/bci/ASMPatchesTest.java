/*
 * Applies patches made by BCIFactory to the bytes of the nested sample classes and loads each
 * result with ASMUtilTest.define under the original name. Each test sets Hooking.CONTEXT to the
 * test's class loader before patching, and the After method clears it together with the
 * ProfileXMLParser hook. The checks cover DOM parser hook calls on return and on throw, an added
 * no-argument constructor, and private static members made public.
 */
package aries.control.bci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import aries.base.Hooking;
import aries.base.config.ConfigCache;
import aries.base.profile.IProfileXMLParser;
import aries.base.profile.ProfileXMLParser;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.ASMUtilTest;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * The patches of the XML parsers (94/95), of the vendor wrapper super classes
 * (92) and of the members named in non_public_member.
 */
public class ASMPatchesTest {

	/**
	 * Sample parse method with a normal return and a throw on null, so both exits of the patched
	 * method can be observed.
	 */
	public static class Parser {
		public String parse(String input) {
			if (input == null) {
				throw new IllegalArgumentException("no input");
			}
			return "doc:" + input;
		}
	}

	/**
	 * Has only an int constructor, so a no-argument one can exist only if the patch adds it.
	 */
	public static class NoDefaultConstructor {
		public NoDefaultConstructor(int x) {
		}
	}

	/**
	 * Private static field and method that the access patch is expected to make reachable through
	 * getField and getMethod.
	 */
	public static class Counter {
		private static int count = 7;

		private static int twice(int x) {
			return 2 * x;
		}
	}

	private final List<String> calls = new ArrayList<String>();

	@After
	public void clear() {
		ProfileXMLParser.set(null);
		Hooking.CONTEXT.remove();
	}

	@Test
	public void xmlParseReachesStartAndEndOnReturnAndThrow() throws Exception {
		ProfileXMLParser.set(new IProfileXMLParser() {
			public Object domParserStart(Object parser, Object input) {
				calls.add("start " + input);
				// The returned message is expected back in domParserEnd, where it shows as "end
				// msg".
				return "msg";
			}

			public void domParserEnd(Object parser, Object message, Throwable e) {
				calls.add("end " + message + " " + (e == null ? null : e.getMessage()));
			}

			// The SAX hooks are not reached through the DOM patch and stay empty.
			public Object saxParserStart(Object parser, Object input) {
				return null;
			}

			public void saxParserEnd(Object parser, Object message, Throwable e) {
			}
		});
		Hooking.CONTEXT.set(getClass().getClassLoader());
		Patch patch = BCIFactory.create(BCI_TYPE.XML_DOM_PARSER);
		byte[] b = patch.patch(ASMUtilTest.read(Parser.class));
		Object parser = ASMUtilTest.define(Parser.class.getName(), b, getClass().getClassLoader()).newInstance();
		Method parse = parser.getClass().getMethod("parse", String.class);

		assertEquals("doc:a.xml", parse.invoke(parser, "a.xml"));
		try {
			parse.invoke(parser, (Object) null);
			fail();
		} catch (InvocationTargetException e) {
			assertEquals("no input", e.getCause().getMessage());
		}
		// Both calls give start with the input (null the second time) and end with start's
		// message; end carries an exception message only on the throwing path.
		assertEquals("[start a.xml, end msg null, start null, end msg no input]", calls.toString());
	}

	@Test
	public void vendorWrapSuperGetsANoArgumentConstructor() throws Exception {
		Hooking.CONTEXT.set(getClass().getClassLoader());
		ClassWrapper cw = ASMUtil.parse(ASMUtilTest.read(NoDefaultConstructor.class));
		Patch patch = BCIFactory.create(BCI_TYPE.VENDOR_WRAP_CONSTRUCTOR);
		// The first pass adds the constructor and returns true; a second pass finds it already
		// there and returns false, so it is never added twice.
		assertEquals(true, patch.patch(cw));
		assertEquals(false, patch.patch(cw));
		Class c = ASMUtilTest.define(NoDefaultConstructor.class.getName(), ASMUtil.toBytes(cw),
				getClass().getClassLoader());
		// getConstructor() with no parameter types succeeds only because the constructor was
		// added.
		assertEquals(c, c.getConstructor().newInstance().getClass());
	}

	@Test
	public void membersMadePublicStayStatic() throws Exception {
		String name = Counter.class.getName();
		ConfigCache.setNonPublicClass(new String[] { name });
		// Each entry is the class name, a space, then the member name; one field and one method
		// are listed.
		ConfigCache.setNonPublicMethod(new String[] { name + " count", name + " twice" });
		try {
			Hooking.CONTEXT.set(getClass().getClassLoader());
			ClassWrapper cw = ASMUtil.parse(ASMUtilTest.read(Counter.class));
			BCIFactory.create(BCI_TYPE.ACCESS_PUBLIC).patch(cw);
			Class c = ASMUtilTest.define(name, ASMUtil.toBytes(cw), getClass().getClassLoader());
			// The field is read with a null target and twice(3) gives 6, which shows the members
			// stayed static after being made public.
			assertEquals(7, c.getField("count").get(null));
			assertEquals(6, c.getMethod("twice", int.class).invoke(null, 3));
		} finally {
			// Empties the class list so patches run later in the same JVM are not affected.
			ConfigCache.setNonPublicClass(new String[0]);
		}
	}
}
