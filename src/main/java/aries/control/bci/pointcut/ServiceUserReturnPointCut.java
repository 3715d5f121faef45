/*
 * Patches the configured methods with the SERVICE_USER_RETURN patch. refresh builds the selectors
 * from the service_user_return name list. perform sends each class through a DummyFilter, looks up
 * the class's selector, and patches only when one exists. A method qualifies when it is hookable
 * by name and passes the selector, and the patch gets no extra argument.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.rule.MethodFilter;
import aries.control.rule.MethodFilter2;
import aries.control.rule.RuleTable;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.DummyFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class ServiceUserReturnPointCut implements IPointCut {
	private RuleTable returnSelectors;
	private PointCutFilter returnFilter;
	private PatchExecutor returnPatchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.SERVICE_USER_RETURN);

	public ServiceUserReturnPointCut() {
		this.returnFilter = new DummyFilter();
		refresh();
	}

	public void refresh() {
		// Rebuilding replaces the whole selector table, so names removed from configuration stop
		// matching for classes loaded later.
		this.returnSelectors = RuleTable.createFromNames(ConfigCache.getValues("service_user_return"));
		this.returnFilter.refresh();
	}

	public PointCutFilter filter() {
		return this.returnFilter;
	}

	public boolean isTarget(String className) {
		// Every name is accepted here; classes without a selector are rejected in perform.
		return true;
	}

	public boolean perform(ClassLoader loader, Class previous, byte[] origin, ClassWrapper wrapper) {
		if (!(filter().allow(wrapper))) {
			return false;
		}
		MethodFilter selector = this.returnSelectors.getRule(wrapper.getClassName());
		// A class with no rule returns false without calling the executor.
		return (selector != null) && (patchReturns(wrapper, selector));
	}

	private boolean patchReturns(ClassWrapper wrapper, MethodFilter selector) {
		return this.returnPatchExecutor.patch(wrapper, selector, new PatchCallback() {
			public boolean condition(MethodWrapper method, ClassWrapper wrapper, MethodFilter selector) {
				// This callback keeps no state, unlike the parameter point cuts; qualifying needs
				// only the name check and the selector.
				return (MethodFilter2.isHookableByName(wrapper.getClassName(), method)) && (ASMPointCutUtil.isMethodOk(method, selector));
			}

			public boolean patch(MethodWrapper method, Patch patch, ClassWrapper wrapper) {
				return patch.patch(wrapper, method);
			}
		});
	}
}
