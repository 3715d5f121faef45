/*
 * Instruments the external-call methods listed under profile_externalcall_name_return, using the
 * EXTERNAL_CALL_NAMING_RETURN patch. refresh rebuilds the rule table from config and refreshes
 * both filters. perform requires that the call filter allows the class and that the naming filter
 * accepts it with isA. It then finds the class rule and patches the methods that are hookable
 * under the call filter and also match the rule.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.rule.MethodFilter;
import aries.control.rule.MethodFilter2;
import aries.control.rule.RuleTable;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.ExternalCallNamingReturnFilter;
import aries.control.bci.filter.ExternalCallPointCutFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class ExternalCallNamingReturnPointCut implements IPointCut {

	private RuleTable returnSelectors = null;
	private PointCutFilter returnCallFilter = new ExternalCallPointCutFilter();
	private PointCutFilter returnNamingFilter = new ExternalCallNamingReturnFilter();
	private PatchExecutor returnPatcher = new PatchExecutor(getClass().getSimpleName(), BCIFactory.create(BCI_TYPE.EXTERNAL_CALL_NAMING_RETURN));

	public ExternalCallNamingReturnPointCut() {
		refresh();
	}

	public void refresh() {
		// Each refresh builds a new table from the configured names; a missing config gives
		// whatever createFromNames makes of it.
		returnSelectors = RuleTable.createFromNames(ConfigCache.getValues("profile_externalcall_name_return"));

		returnCallFilter.refresh();
		returnNamingFilter.refresh();
	}

	public PointCutFilter filter() {
		return returnCallFilter;
	}

	@Override
	public boolean isTarget(String className) {
		return true;
	}

	@Override
	public boolean perform(ClassLoader loader, Class monitorClass, byte classFile[], ClassWrapper cw) {
		// Both filters must accept the class: allow on the call filter and isA on the naming
		// filter.
		if (!filter().allow(cw) || !returnNamingFilter.isA(cw)) {
			return false;
		}

		// This local holds the class's method rule, not a PointCutFilter; null means the class is
		// not listed.
		MethodFilter filter = returnSelectors.getRule(cw.getClassName());
		if (filter == null) {
			return false;
		}

		return patchReturnNames(cw, filter);
	}

	private boolean patchReturnNames(final ClassWrapper cw, final MethodFilter filter) {
		return returnPatcher.patch(cw, filter, new PatchCallback() {

			@Override
			public boolean condition(MethodWrapper mw, ClassWrapper cw, MethodFilter selector) {
				// Uses the returnCallFilter field directly, which is the same object that filter()
				// returns.
				return MethodFilter2.isHookableMethod(returnCallFilter, cw.getClassName(), mw) && ASMPointCutUtil.isMethodOk(mw, selector);
			}

			@Override
			public boolean patch(MethodWrapper mw, Patch patch, ClassWrapper cw) {
				// Unlike the naming-parameter pointcut, this patch takes no extra per-method
				// value.
				return patch.patch(cw, mw);
			}
		});

	}
}
