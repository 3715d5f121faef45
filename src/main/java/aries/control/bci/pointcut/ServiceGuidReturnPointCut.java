/*
 * Patches methods of the classes named in the service_guid_return setting, for the
 * SERVICE_GUID_RETURN patch type. The filter is a DummyFilter, so class choice rests on the rule
 * table that refresh() builds from those names. perform() then lets the executor patch each method
 * that passes the name-based hook check and the class's selector. No extra value is passed to the
 * patch.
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

public class ServiceGuidReturnPointCut implements IPointCut {

	private RuleTable returnSelector;
	private PointCutFilter filter;
	private PatchExecutor patchExecutor;

	public ServiceGuidReturnPointCut() {
		filter = new DummyFilter();
		patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.SERVICE_GUID_RETURN);
		refresh();
	}

	@Override
	public void refresh() {
		// Rebuilds the class rule table from the configured names on every refresh() call.
		returnSelector = RuleTable.createFromNames(ConfigCache.getValues("service_guid_return"));
		filter.refresh();
	}
	
	@Override
	public PointCutFilter filter() {
		return filter;
	}
	
	@Override
	public boolean isTarget(String name) {
		// Accepts every class name; perform() does the real selection.
		return true;
	}

	@Override
	public boolean perform(ClassLoader loader, Class classToPerfor,
			byte[] sourceCode, ClassWrapper classObj) {
		if(filter().allow(classObj) == false) {
			return false;
		}
		// Classes without a configured rule are left untouched.
		MethodFilter selector = returnSelector.getRule(classObj.getClassName());
		if(selector == null){
			return false;
		}
		return applyPatch(classObj, selector);
	}

	private boolean applyPatch(final ClassWrapper classObj, final MethodFilter selector){
		return patchExecutor.patch(classObj, selector, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper mw, ClassWrapper classObj, MethodFilter selector) {
				// The hook check goes by class and method only, with no filter argument, and must
				// be combined with a selector match.
				return MethodFilter2.isHookableByName(classObj.getClassName(), mw) && 
						ASMPointCutUtil.isMethodOk(mw, selector);
			}
			@Override
			public boolean patch(MethodWrapper mw, Patch patch, ClassWrapper classObj) {
				return patch.patch(classObj, mw);
			}
        });
	}
}
