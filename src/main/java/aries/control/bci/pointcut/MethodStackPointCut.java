/*
 * Picks classes for method-stack instrumentation from the configured profile_method_stack_class
 * names and patches their qualifying methods through a PatchExecutor. refresh builds the rule
 * matcher behind getSelector, and isTarget accepts a class once a selector exists for its name.
 * perform applies the filter, looks the selector up again from the wrapper and hands it to the
 * executor. A per-class callback decides which methods qualify and tells each patch whether that
 * method matched strictly.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.DummyFilter;
import aries.control.rule.MethodFilter;
import aries.control.rule.MethodFilter2;
import aries.control.rule.RuleTable;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class MethodStackPointCut extends AbstractPointCut implements IPointCut {

	private PointCutFilter defaultFilter = new DummyFilter();
	private PatchExecutor patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.STACK_TRACE);

	public MethodStackPointCut() {
		// Builds the matcher during construction, so getSelector has rules before the first
		// isTarget call.
		refresh();
	}

	public void refresh() {
		String key = "profile_method_stack_class";
		// Replaces the inherited matcher wholesale, so a later refresh picks up a changed class
		// list from ConfigCache.
		methodMatcher = RuleTable.createFromNames(ConfigCache.getValues(key));
		defaultFilter.refresh();
	}

	public PointCutFilter filter() {
		return defaultFilter;
	}

	@Override
	public boolean isTarget(String className) {
		return getSelector(className) != null;
	}

	public boolean perform(ClassLoader loader, Class classBeingRedefined, byte[] classfileBuffer,
								   ClassWrapper classWrapper) {

		if (!filter().allow(classWrapper)) {
			return false;
		}

		MethodFilter selector = getSelector(classWrapper);
		return selector != null && this.patchMethodStack(classWrapper, selector);
	}

	private boolean patchMethodStack(ClassWrapper classWrapper, MethodFilter selector) {
		return patchExecutor.patch(classWrapper, selector, new PatchCallback() {
			// Holds the outcome of the latest condition call, and patch reads it. It relies on
			// patch running for the method that condition just accepted before condition runs for
			// the next method.
			private boolean matched = false;

			public boolean condition(MethodWrapper methodWrapper, ClassWrapper classWrapper, MethodFilter methodFilter) {

				if (MethodFilter2.isHookableByName(classWrapper.getClassName(), methodWrapper)
						&& ASMPointCutUtil.isMethodOk(methodWrapper, methodFilter)) {

					// A method can pass isMethodOk and still not match strictly. Only the strict
					// result is handed to the patch.
					matched = isExactMatch(methodWrapper, methodFilter);
					return true;
				}
				return false;
			}

			public boolean patch(MethodWrapper methodWrapper, Patch patch, ClassWrapper classWrapper) {
				return patch.patch(classWrapper, methodWrapper, matched);
			}

			private boolean isExactMatch(MethodWrapper methodWrapper, MethodFilter methodFilter) {
				return methodFilter.matchesStrict(methodWrapper.method.name, methodWrapper.method.desc, true);
			}
		});
	}
}
