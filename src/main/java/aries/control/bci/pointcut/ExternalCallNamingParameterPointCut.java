/*
 * Patches external-call methods that are configured under profile_externalcall_name_param, and
 * passes each method its configured name entry. refresh loads that config as one hashtable, which
 * feeds both the rule table and the per-method lookup. perform requires that the call filter
 * allows the class and that the naming filter accepts it with isA. It then finds the class rule.
 * The callback looks up the entry for each matching method, and the patch step receives it.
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
import aries.control.bci.filter.ExternalCallNamingParameterFilter;
import aries.control.bci.filter.ExternalCallPointCutFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.util.StringKeyHashtable;

public class ExternalCallNamingParameterPointCut implements IPointCut {
	private RuleTable parameterSelectors;
	private PointCutFilter parameterCallFilter;
	private PointCutFilter parameterNamingFilter;

	private PatchExecutor parameterPatcher = new PatchExecutor(getClass().getSimpleName(), BCIFactory.create(BCI_TYPE.EXTERNAL_CALL_NAMING_PARAMETER));

	private StringKeyHashtable paramNames;

	public ExternalCallNamingParameterPointCut() {
		parameterCallFilter = new ExternalCallPointCutFilter();
		parameterNamingFilter = new ExternalCallNamingParameterFilter();
		// Gives paramNames a non-null empty table before refresh replaces it.
		paramNames = new StringKeyHashtable(0, 1f);
		refresh();

	}

	public void refresh() {
		// The same table feeds the RuleTable below and lookupName, so class selection and name
		// lookup change together on each refresh.
		paramNames = ConfigCache.getHashtableForValues("profile_externalcall_name_param");

		parameterSelectors = RuleTable.createFromTable(paramNames);

		parameterCallFilter.refresh();
		parameterNamingFilter.refresh();
	}

	public PointCutFilter filter() {
		return parameterCallFilter;
	}

	@Override
	public boolean isTarget(String className) {
		return true;
	}

	@Override
	public boolean perform(ClassLoader loader, Class monitorClass, byte classFile[], ClassWrapper cw) {
		// Both filters must accept the class, the call filter through allow and the naming filter
		// through isA.
		if (!filter().allow(cw) || !parameterNamingFilter.isA(cw)) {
			return false;
		}

		MethodFilter selectors = parameterSelectors.getRule(cw.getClassName());
		if (selectors == null) {
			return false;
		}

		return patchParameterNames(cw, selectors);
	}

	private boolean patchParameterNames(final ClassWrapper cw, final MethodFilter selectors) {
		return parameterPatcher.patch(cw, selectors, new PatchCallback() {
			// condition stores the looked-up name here and patch reads it, so patch must follow
			// condition for the same method; each call to patchParameterNames creates a new
			// callback with its own field.
			private String paramName;

			@Override
			public boolean condition(MethodWrapper mw, ClassWrapper cw, MethodFilter selector) {
				if (MethodFilter2.isHookableMethod(filter(), cw.getClassName(), mw) && ASMPointCutUtil.isMethodOk(mw, selector)) {
					StringBuilder nameBuilder = new StringBuilder();
					// The first key is the class and method name separated by a space, for example
					// "a.B send". If that is absent, the descriptor is appended with no space,
					// giving "a.B send(Ljava/lang/String;)V".
					nameBuilder.append(cw.getClassName()).append(" ").append(mw.method.name);
					paramName = lookupName(nameBuilder.toString());
					if (paramName == null) {
						nameBuilder.append(mw.method.desc);
						paramName = lookupName(nameBuilder.toString());
					}
					// A method that the selector matched is still skipped when neither key has an
					// entry.
					return paramName != null;
				}
				return false;
			}

			@Override
			public boolean patch(MethodWrapper mw, Patch patch, ClassWrapper cw) {
				// The three-argument patch passes the name that condition found for this method.
				return patch.patch(cw, mw, paramName);
			}
		});
	}

	private String lookupName(String key) {
		// Returns null for a missing key; the cast assumes every configured value is a String.
		return (String) paramNames.get(key);
	}

}
