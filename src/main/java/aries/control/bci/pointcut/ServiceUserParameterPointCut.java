/*
 * Patches configured methods so that they capture a named user parameter. refresh loads the
 * service_user_param table and builds the class selectors from that same table, so class rules and
 * parameter names come from one source. perform filters the class, looks up its selector, and
 * hands matching methods to the executor. The callback's condition stores the parameter name it
 * found, and patch uses whatever the last condition call stored, so each patch relies on condition
 * having just run for the same method.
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
import aries.util.StringKeyHashtable;

public class ServiceUserParameterPointCut implements IPointCut {
	private RuleTable parameterSelectors;
	private PointCutFilter parameterFilter;
	private PatchExecutor parameterPatchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.SERVICE_USER_PARAMETER);
	/**
	 * This table is kept after the selectors are built because condition looks up the parameter
	 * name in it for each method.
	 */
	private StringKeyHashtable parameterTable;

	public ServiceUserParameterPointCut() {
		this.parameterFilter = new DummyFilter();
		refresh();
	}

	public void refresh() {
		this.parameterTable = ConfigCache.getHashtableForValues("service_user_param");
		this.parameterSelectors = RuleTable.createFromTable(this.parameterTable);
		this.parameterFilter.refresh();
	}

	public PointCutFilter filter() {
		return this.parameterFilter;
	}

	public boolean isTarget(String className) {
		// Accepts every class name; the real selection happens in perform through the selector
		// lookup.
		return true;
	}

	public boolean perform(ClassLoader loader, Class previous, byte[] origin, ClassWrapper wrapper) {
		if (!(filter().allow(wrapper))) {
			return false;
		}
		MethodFilter selector = this.parameterSelectors.getRule(wrapper.getClassName());
		return (selector != null) && (patchParameters(wrapper, selector));
	}

	private boolean patchParameters(ClassWrapper wrapper, MethodFilter selector) {
		return this.parameterPatchExecutor.patch(wrapper, selector, new PatchCallback() {
			// Overwritten by each condition call; it is null when neither key form matched.
			private String parameterName;

			public boolean condition(MethodWrapper method, ClassWrapper wrapper, MethodFilter selector) {
				if ((MethodFilter2.isHookableByName(wrapper.getClassName(), method)) && (ASMPointCutUtil.isMethodOk(method, selector))) {
					// Looked up by "class method" first, then with the method descriptor appended
					StringBuilder nameBuffer = new StringBuilder();
					nameBuffer.append(wrapper.getClassName()).append(" ").append(method.method.name);
					this.parameterName = ServiceUserParameterPointCut.this.lookupParameter(nameBuffer.toString());
					if (this.parameterName == null) {
						// For example, class a.B and method run first try "a.B run", then "a.B
						// run(Ljava/lang/String;)V". Only the second form tells overloads apart.
						nameBuffer.append(method.method.desc);
						this.parameterName = ServiceUserParameterPointCut.this.lookupParameter(nameBuffer.toString());
					}
					if (this.parameterName != null) {
						return true;
					}
				}
				return false;
			}

			public boolean patch(MethodWrapper method, Patch patch, ClassWrapper wrapper) {
				// The name stored by the preceding condition call is passed into the patch.
				return patch.patch(wrapper, method, this.parameterName);
			}
		});
	}

	/**
	 * The caller treats null as meaning the table has no entry for this key.
	 */
	private String lookupParameter(String signature) {
		return ((String) this.parameterTable.get(signature));
	}
}
