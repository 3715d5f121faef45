/*
 * Decides which classes get general method profiling and patches their methods. refresh rebuilds
 * the inherited matchers from the profile_method_class, _super, _interface, _pattern and _access
 * settings, then derives the auto-profile rules. perform uses the explicit rules with the METHOD
 * patch first and otherwise falls back to the auto-profile rules with the METHOD_SAMPLING patch,
 * so a class gets at most one of the two. Under uninitialized lazy profiling, classes matched by
 * name are patched only on redefinition, not at first load. Methods claimed by the service point
 * cut are left to it.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.PointCutTransformer;
import aries.control.rule.MethodFilter;
import aries.control.rule.MethodFilter2;
import aries.control.rule.PatternRuleTable;
import aries.control.rule.RuleTable;
import aries.control.rule.ClassRedefineUtil;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.CommonPointCutUtil;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.MethodPointCutFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.util.Check;

public class MethodPointCut extends AbstractPointCut implements IPointCut {

	private PointCutFilter         methodFilter;
	private RuleTable       autoProfileRules;
	private PatchExecutor methodPatchExecutor = new PatchExecutor(this.getClass().getSimpleName(),BCI_TYPE.METHOD);
	private PatchExecutor samplingPatchExecutor = new PatchExecutor(this.getClass().getSimpleName() + " by AutoMethodProfiler",BCI_TYPE.METHOD_SAMPLING);

	public MethodPointCut() {
		this.methodFilter = new MethodPointCutFilter();
		this.autoProfileRules = new RuleTable();
		refresh();
	}

	public void refresh() {
		this.methodMatcher      = RuleTable.createFromNames(ConfigCache.getValues("profile_method_class"));
		this.superClassMatcher  = RuleTable.createFromNames(ConfigCache.getValues("profile_method_super"));
		this.interfaceMatcher   = RuleTable.createFromNames(ConfigCache.getValues("profile_method_interface"));
		this.classNameSelector   = PatternRuleTable.createFromPatterns(ConfigCache.getValues("profile_method_pattern"));
		this.dbCallType         = CommonPointCutUtil.makeAccess(ConfigCache.getValues("profile_method_access"));

		// This must follow the methodMatcher rebuild above, since auto-profile entries are checked
		// against it.
		loadAutoProfileRules();

		filter().refresh();
	}

	private void loadAutoProfileRules() {
		this.autoProfileRules = new RuleTable();
		if(ConfigCache.getBoolean("enable_auto_profile") && Check.isNotNone(ConfigCache.getValues("auto_profile_method_class"))) {
			String[] rules = ConfigCache.getValues("auto_profile_method_class");
			for(int i=0;i<rules.length;i++) {
				// An auto-profile entry is dropped when its first token is already a key of
				// methodMatcher, so an explicit profile_method_class rule takes precedence.
				if(this.methodMatcher.containsKey(ClassRedefineUtil.splitFirstToken(rules[i])[0])==false) {
					this.autoProfileRules.addRuleSpec(rules[i]);
				}
			}
		}
	}
	
	public PointCutFilter filter() {
		return this.methodFilter;
	}

	/**
	 * While lazy profiling is on but not yet initialized, a name-matched class is rejected on
	 * first load, when classBeingRedefined is null, and passes on to the check below only on
	 * redefinition. That check answers by name lookup only when fastPointCut is set, and returns
	 * false otherwise.
	 */
	public boolean isTarget(String className, Class classBeingRedefined) {
		if(ConfigCache.getBoolean("lazy_profile") &&
				ConfigCache.getBoolean("lazy_profile_initialized") == false &&
				selectFromClassName(className) != null) {

			if (classBeingRedefined == null)
				return false;
		}
		return this.fastPointCut ? (getSelector(className) != null) : false;
	}

	public boolean perform(ClassLoader loader, Class classBeingRedefined, byte[] classFileBuffer, ClassWrapper classWrapper) {
		if(filter().allow(classWrapper)==false)
			return false;

		MethodFilter selector = null;

		// The same lazy rule as in isTarget applies here; on redefinition, the name-based selector
		// found here is kept and used directly.
		if (ConfigCache.getBoolean("lazy_profile") && ConfigCache.getBoolean("lazy_profile_initialized") == false) {
			selector = selectFromClassName(classWrapper.getClassName());

			if (selector != null) {
				if (classBeingRedefined == null)
					return false;
			}
		}

		// With no lazy selector, the name lookup is used when fastPointCut is set and the
		// ClassWrapper overload of getSelector is used otherwise.
		selector = resolveSelector(selector, classWrapper);
		if(selector!=null)
			return patchMethod(classWrapper,selector);

		// This is reached only when no explicit rule matched.
		if(this.autoProfileRules!=null) {
			selector = this.autoProfileRules.getRule(classWrapper.getClassName());
			if(selector!=null)
				return patchSampling(classWrapper,selector);
		}

		return false;
	}

	private MethodFilter resolveSelector(MethodFilter selector, ClassWrapper classWrapper) {
		if (selector == null) {
			return fastPointCut ? getSelector(classWrapper.getClassName()) : getSelector(classWrapper);
		}
		return selector;
	}

	private boolean patchMethod(ClassWrapper classWrapper, MethodFilter selector) {
		return patchWith(methodPatchExecutor, classWrapper, selector);
	}

	private boolean patchSampling(ClassWrapper classWrapper, MethodFilter selector) {
		return patchWith(samplingPatchExecutor, classWrapper, selector);
	}

	private boolean patchWith(PatchExecutor executor, final ClassWrapper classWrapper, final MethodFilter selector) {
		// the service point cut is registered under id 23
		final ServicePointCut servicePointCut = (ServicePointCut) PointCutTransformer.getInstance().getPointCuts().findPointCut(23);

		// The callback skips methods the service point cut targets, then applies the
		// instrumentable check with dbCallType and the selector. Both executors share this
		// callback and differ only in their patch type.
		return executor.patch(classWrapper, selector, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper method,ClassWrapper classWrapper, MethodFilter selector2) {
				return (servicePointCut.isMethodTarget(classWrapper,method)==false)
						&& MethodFilter2.isInstrumentableMethod(filter(),classWrapper.getClassName(),method,dbCallType)
						&& ASMPointCutUtil.isMethodOk(method,selector2);
			}

			@Override
			public boolean patch(MethodWrapper method, Patch patch, ClassWrapper classWrapper) {
				return patch.patch(classWrapper, method);
			}
		});

	}
}
