/*
 * Patches configured methods with the METHOD_PARAMETER patch, passing each method the parameter
 * name configured for it. The profile_method_param table supplies both the class rules and a
 * lookup from a "class method" key, optionally followed by the descriptor, to that name. perform
 * requires the method filter to allow the class and the parameter filter to accept it. It then
 * patches through a PatchExecutor whose callback finds the name for each method. refresh reloads
 * the table and rules and refreshes both filters.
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
import aries.control.bci.filter.MethodParameterFilter;
import aries.control.bci.filter.MethodPointCutFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.util.StringKeyHashtable;

public class MethodParameterPointCut implements IPointCut {


	private PointCutFilter pointCutFilter;
	private PointCutFilter paramFilter;

	private RuleTable paramRules;
	private PatchExecutor patchExecutor = new PatchExecutor(this.getClass().getSimpleName(), BCIFactory.create(BCI_TYPE.METHOD_PARAMETER));
	private StringKeyHashtable paramValues;

	public MethodParameterPointCut() {
		this.pointCutFilter     = new MethodPointCutFilter();
		this.paramFilter        = new MethodParameterFilter();
		// This placeholder table is replaced by the refresh call just below.
		this.paramValues        = new StringKeyHashtable(0,1);

		refresh();
	}

	public void refresh() {
		this.paramValues = ConfigCache.getHashtableForValues("profile_method_param");
		this.paramRules  = RuleTable.createFromTable(this.paramValues);

		this.pointCutFilter.refresh();
		this.paramFilter.refresh();
	}

	public PointCutFilter filter() {
		return pointCutFilter;
	}

	@Override
	public boolean isTarget(String className) {
		return this.paramRules.getRule(className)!=null;
	}

	public boolean perform(ClassLoader classLoader, Class classBeingRedefined, byte[] classfileBuffer, ClassWrapper classWrapper) {

		// Both filters must pass; the parameter filter is applied as a type test through isA.
		if(this.filter().allow(classWrapper)==false || this.paramFilter.isA(classWrapper)==false)
			return false;

		MethodFilter selector = this.paramRules.getRule(classWrapper.getClassName());
		if(selector!=null)
			return patchWithParams(classWrapper,selector);
		return false;
	}

	private boolean patchWithParams(final ClassWrapper clazz, final MethodFilter selector) {
		return this.patchExecutor.patch(clazz, selector, new PatchCallback() {

			// Set by condition and read by patch, so patch uses whatever the most recent condition
			// call found. A patch call must therefore follow the condition call for the same
			// method.
			private String matchedParamName;

			@Override
			public boolean condition(MethodWrapper method,ClassWrapper classWrapper, MethodFilter renameSelector) {
				if(MethodFilter2.isHookableMethod(pointCutFilter, classWrapper.getClassName(), method)
						&& ASMPointCutUtil.isMethodOk(method,renameSelector)) {

					// look up "class method" first, then "class method" + descriptor
					StringBuilder keyBuilder = new StringBuilder();
					// For example, for method run(Ljava/lang/String;)V in class a.b.Svc the keys
					// are "a.b.Svc run" and then "a.b.Svc run(Ljava/lang/String;)V". A name-only
					// entry wins over a descriptor entry.
					keyBuilder.append(classWrapper.getClassName()).append(" ").append(method.method.name);
					this.matchedParamName = lookupParam(keyBuilder.toString());
					if(this.matchedParamName==null) {
						keyBuilder.append(method.method.desc);
						this.matchedParamName=lookupParam(keyBuilder.toString());
					}
					// With no entry under either key the method is skipped, even if the selector
					// matched.
					if(this.matchedParamName!=null) {
						return true;
					}
				}
				return false;
			}

			@Override
			public boolean patch(MethodWrapper method, Patch patch, ClassWrapper classWrapper) {
				return patch.patch(classWrapper, method, matchedParamName);
			}

		});
	}

	/**
	 * The argument is a full lookup key built in condition, not just a class name.
	 */
	private String lookupParam(String className) {
		return (String)this.paramValues.get(className);
	}

}
