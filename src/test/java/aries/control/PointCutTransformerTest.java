/*
 * Runs PointCutTransformer.transform on the class bytes of ProfiledWork and loads the result in a
 * child loader. Class setup names ProfiledWork in profile_method_class, turns on verbose_class and
 * registers pointcuts 11 and 23. After each test the ProfileMethod hook and bci_method_max_size
 * are cleared. A null result from transform means the class was left unchanged, which the size and
 * auto-profile tests rely on.
 */
package aries.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import aries.base.config.ConfigCache;
import aries.base.profile.IProfileMethod;
import aries.base.profile.ProfileMethod;
import aries.config.AgentConfigValueDef;
import aries.control.bci.asm.util.ASMUtilTest;
import aries.control.bci.pointcut.MethodPointCut;
import aries.control.bci.pointcut.ServicePointCut;
import aries.control.rule.PointCutRegistry;
import example.bci.ProfiledWork;

/**
 * profile_method_class (pointcut 11) through the real transformer: the
 * rewritten class answers as before and its calls reach ProfileMethod; a
 * method over bci_method_max_size leaves the class as it was.
 */
public class PointCutTransformerTest {

	/**
	 * Dotted class name; transform is given the slash form built from it.
	 */
	private static final String NAME = ProfiledWork.class.getName();

	/**
	 * Filled by the proxy hook, one entry per ProfileMethod call in call order.
	 */
	private final List<String> calls = new ArrayList<String>();

	@BeforeClass
	public static void register() {
		ConfigCache.setAgentConfigValueDef(AgentConfigValueDef.names);
		ConfigCache.put("profile_method_class", new String[] { NAME });
		ConfigCache.put("verbose_class", true);
		// Ids must match those the transformer looks up; findPointCut(11) later returns this same
		// MethodPointCut.
		PointCutRegistry pointCuts = PointCutTransformer.getInstance().getPointCuts();
		pointCuts.putPointCut(11, new MethodPointCut());
		pointCuts.putPointCut(23, new ServicePointCut());
	}

	@AfterClass
	public static void unregister() {
		ConfigCache.remove("profile_method_class");
		ConfigCache.remove("verbose_class");
	}

	@After
	public void clear() {
		ProfileMethod.set(null);
		ConfigCache.remove("bci_method_max_size");
	}

	@Test
	public void profiledMethodsReachProfileMethodAndAnswerAsBefore() throws Exception {
		ProfileMethod.set((IProfileMethod) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IProfileMethod.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						// Records the method name, plus the second argument when there is more
						// than one; the expected list shows end getting one only on the throwing
						// path.
						calls.add(m.getName() + (args.length > 1 ? " " + args[1] : ""));
						// start returns a non-null value and every other hook returns null as its
						// void result.
						return "start".equals(m.getName()) ? "info" : null;
					}
				}));
		byte[] b = transform();
		assertNotNull(b);
		// The rewritten bytes are defined under the same name in a child loader, so they do not
		// clash with the ProfiledWork already loaded.
		Object work = ASMUtilTest.define(NAME, b, getClass().getClassLoader()).newInstance();

		// add(2, 3) must still return 5 after weaving.
		assertEquals(5, work.getClass().getMethod("add", int.class, int.class).invoke(work, 2, 3));
		try {
			work.getClass().getMethod("boom").invoke(work);
			fail();
		} catch (InvocationTargetException e) {
			assertEquals("boom", e.getCause().getMessage());
		}
		// Each call gives start with the class, method name and descriptor, followed by end; on
		// the throwing path end also carries the exception.
		assertEquals("[start " + NAME + ".add(II)I, end, start " + NAME + ".boom()V, end java.lang.IllegalStateException: boom]",
				calls.toString());
	}

	@Test
	public void aClassWhoseMethodsAreTooLargeIsLeftAsItWas() throws Exception {
		// With a limit of 1, every method is over the maximum size, so the whole class is left as
		// it was and transform returns null.
		ConfigCache.put("bci_method_max_size", 1);
		assertNull(transform());
	}

	/** a class named in auto_profile_method_class is patched for sampling only while enable_auto_profile is on */
	@Test
	public void autoProfileRulesGoWhenAutoProfileIsTurnedOff() throws Exception {
		// The same pointcut instance the transformer uses, so refreshing it here changes what
		// later transforms match.
		MethodPointCut pointCut = (MethodPointCut) PointCutTransformer.getInstance().getPointCuts().findPointCut(11);
		ConfigCache.remove("profile_method_class");
		ConfigCache.put("enable_auto_profile", true);
		ConfigCache.put("auto_profile_method_class", new String[] { NAME });
		try {
			// refresh rereads the settings so the change takes effect before the next transform.
			pointCut.refresh();
			assertNotNull(transform());
			ConfigCache.put("enable_auto_profile", false);
			pointCut.refresh();
			// With enable_auto_profile off, the auto_profile_method_class entry no longer matches
			// and the class is left unchanged.
			assertNull(transform());
		} finally {
			// Restores the class-level settings and refreshes again so later tests see the
			// profile_method_class rules.
			ConfigCache.put("profile_method_class", new String[] { NAME });
			ConfigCache.remove("enable_auto_profile");
			ConfigCache.remove("auto_profile_method_class");
			pointCut.refresh();
		}
	}

	private byte[] transform() throws Exception {
		// A null class-being-redefined argument makes this a first load; the bytes are read from
		// the compiled test class.
		return PointCutTransformer.getInstance().transform(getClass().getClassLoader(), NAME.replace('.', '/'), null,
				ASMUtilTest.read(ProfiledWork.class));
	}
}
