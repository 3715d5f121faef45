/*
 * Instruments the lookup methods of JNDI naming context classes. A class qualifies if it is not an
 * interface and is either javax.naming.InitialContext or listed in the naming_context_class
 * config. InitialContext counts only while enable_reserved_context_pointcut is on, which it is by
 * default. In a qualifying class, every method whose name matches lookup is patched through one
 * PatchExecutor.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.config.AgentConfigValueDef;
import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.rule.MethodFilter;
import aries.control.rule.MethodFilter2;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.DummyFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.util.StringSet;

public class ContextPointCut implements IPointCut {
	public static final String LOOKUP_METHOD = "lookup";
	private PointCutFilter contextFilter = new DummyFilter();
	private PatchExecutor contextExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.CONTEXT);

	public ContextPointCut() {
		refresh();
	}

	@Override
	public void refresh() {
		this.contextFilter.refresh();
	}

	@Override
	public PointCutFilter filter() {
		return this.contextFilter;
	}

	@Override
	public boolean isTarget(String name) {
		// Every class name passes here; the actual selection happens in perform.
		return true;
	}

	@Override
	public boolean perform(ClassLoader loader, Class clazz, byte[] source, ClassWrapper cw) {
		if (!this.filter().allow(cw)) {
			return false;
		}
		if (!this.isReservedContext(cw.isInterface(), cw.getClassName()) && !this.isNamingContextClass(cw.isInterface(), cw.getClassName())) {
			return false;
		}
		return this.patchLookup(cw);
	}

	private boolean patchLookup(ClassWrapper cw) {
		return this.contextExecutor.patch(cw, null, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper mw, ClassWrapper cw, MethodFilter filter) {
				return MethodFilter2.matchesMethodName(cw, mw, LOOKUP_METHOD);
			}

			@Override
			public boolean patch(MethodWrapper mw, Patch patch, ClassWrapper cw) {
				return patch.patch(mw);
			}
		});
	}

	private boolean isReservedContext(boolean isInterface, String className) {
		if (isInterface) {
			return false;
		}
		// A missing setting counts as enabled, so InitialContext is instrumented unless this is
		// turned off explicitly.
		if (!ConfigCache.getBoolean("enable_reserved_context_pointcut", true)) {
			return false;
		}
        return "javax.naming.InitialContext".equals(className);

	}

	private boolean isNamingContextClass(boolean isInterface, String className) {
		// The name set is read from the config on every call, so changes apply without calling
		// refresh.
		StringSet namingContextClassNames = ConfigCache.getStringSet("naming_context_class",
				AgentConfigValueDef.naming_context_class);
		return !isInterface && namingContextClassNames.contains(className);
	}
}
