/*
 * Patches methods of classes named in profile_method_return with the METHOD_RETURN patch. perform
 * needs the method filter to allow the class and the return filter to accept it through isA before
 * it looks up a selector. The callback then patches each method that is hookable under the method
 * filter and matches the selector. refresh rebuilds the rules and refreshes both filters, and the
 * constructor calls it after creating them.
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
import aries.control.bci.filter.MethodPointCutFilter;
import aries.control.bci.filter.MethodReturnFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class MethodReturnPointCut implements IPointCut {
	
	private RuleTable returnRules;
	private PointCutFilter methodFilter;
	private PointCutFilter returnFilter;

	private PatchExecutor returnPatchExecutor = new PatchExecutor(this.getClass().getSimpleName(), BCI_TYPE.METHOD_RETURN);

	public MethodReturnPointCut() {
		this.methodFilter = new MethodPointCutFilter();
		this.returnFilter = new MethodReturnFilter();
		refresh();
	}

	public void refresh() {
		this.returnRules    = RuleTable.createFromNames(ConfigCache.getValues("profile_method_return"));

		this.methodFilter.refresh();
		this.returnFilter.refresh();
	}

	public PointCutFilter filter() {
		return this.methodFilter;
	}

	@Override
	public boolean isTarget(String className) {
		// This is a name-only pre-check; the filters are applied later, in perform.
		return this.returnRules.getRule(className)!=null;
	}

	public boolean perform(ClassLoader loader, Class classBeingRedefined, byte[] classFileBuffer, ClassWrapper classWrapper) {

		if(filter().allow(classWrapper)==false || this.returnFilter.isA(classWrapper)==false)
			return false;

		// A null selector means the class is not listed, so nothing is patched.
		MethodFilter selector = this.returnRules.getRule(classWrapper.getClassName());
		if(selector!=null)
			return patchReturn(classWrapper,selector);

		return false;
	}

	private boolean patchReturn(ClassWrapper classWrapper, MethodFilter selector) {
		return this.returnPatchExecutor.patch(classWrapper, selector, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper method,ClassWrapper classWrapper, MethodFilter selector) {
				return MethodFilter2.isHookableMethod(methodFilter, classWrapper.getClassName(), method) && ASMPointCutUtil.isMethodOk(method,selector);
			}

			@Override
			public boolean patch(MethodWrapper method, Patch patch, ClassWrapper classWrapper) {
				return patch.patch(classWrapper, method);
			}
		});
	}

}
