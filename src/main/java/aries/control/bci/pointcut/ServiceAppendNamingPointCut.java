/*
 * Patches methods of classes chosen through the service_append_naming_* settings, using matcher
 * fields and the getSelector() lookup inherited from AbstractPointCut. refresh() rebuilds each
 * matcher and the access setting from its own config key, then reloads the filter. perform()
 * checks the filter, asks for this class's method rule, and lets the executor patch each method
 * that is instrumentable under the access setting and matches the rule. Unlike the parameter
 * variant, no per-method value is passed to the patch.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.CommonPointCutUtil;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.ServiceAppendNamingFilter;
import aries.control.rule.MethodFilter;
import aries.control.rule.MethodFilter2;
import aries.control.rule.PatternRuleTable;
import aries.control.rule.RuleTable;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class ServiceAppendNamingPointCut extends AbstractPointCut implements IPointCut {

	private PointCutFilter filter;
	private PatchExecutor patchExecutor;

	public ServiceAppendNamingPointCut() {
		filter = new ServiceAppendNamingFilter();
		patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.SERVICE_APPEND_NAMING);
		refresh();
	}

	@Override
	public void refresh() {
		// The matcher fields assigned here are declared in the superclass. Each refresh() replaces
		// all of them at once from the current configuration.
		methodMatcher = RuleTable.createFromNames(ConfigCache.getValues("service_append_naming_class"));
		superClassMatcher = RuleTable.createFromNames(ConfigCache.getValues("service_append_naming_super"));
		interfaceMatcher = RuleTable.createFromNames(ConfigCache.getValues("service_append_naming_interface"));
		classNameSelector = PatternRuleTable.createFromPatterns(ConfigCache.getValues("service_append_naming_pattern"));
		// The access setting built here is used later by condition() through
		// isInstrumentableMethod().
		dbCallType = CommonPointCutUtil.makeAccess(ConfigCache.getValues("service_append_naming_access"));
        filter().refresh();
	}
	
	@Override
	public PointCutFilter filter() {
		return filter;
	}
	
	@Override
	public boolean perform(ClassLoader loader, Class classToPerfor, byte[] sourceCode,
			final ClassWrapper classObj) {
		if(filter().allow(classObj) == false) {
			return false;
		}
		// The inherited getSelector() decides the method rule for this class. A null result means
		// the class is not targeted, and nothing is patched.
		MethodFilter selector = getSelector(classObj);
		if(selector == null) {
			return false;
		}
		return applyPatch(classObj, selector);
	}
	
	private boolean applyPatch(final ClassWrapper classObj, final MethodFilter selector){
		return patchExecutor.patch(classObj, selector, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper mw, ClassWrapper classObj, MethodFilter selector) {
				// A method must pass both checks: instrumentable under the filter and the access
				// setting, and accepted by the class's selector.
				return MethodFilter2.isInstrumentableMethod(filter, classObj.getClassName(), mw, dbCallType) &&
						ASMPointCutUtil.isMethodOk(mw, selector);
			}
			@Override
			public boolean patch(MethodWrapper mw, Patch patch, ClassWrapper classObj) {
				return patch.patch(classObj, mw);
			}
        });
	}
}
