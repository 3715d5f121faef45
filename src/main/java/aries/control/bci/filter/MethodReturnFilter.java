/*
 * Chooses classes and methods for return-value profiling. isA passes any class as soon as
 * profile_method_return has values. ignore(ClassWrapper) then looks up and stores the class's
 * MethodFilter, built from the same profile_method_ignore_* keys as method profiling.
 * ignore(MethodWrapper) reads that stored rule, so calls must be made class first, then its
 * methods.
 */
package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.control.PointCutFilter;
import aries.control.bci.ASMPointCutUtil;
import aries.control.rule.ClassRedefineUtil;
import aries.control.rule.MethodFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class MethodReturnFilter extends AbstractFilter implements PointCutFilter {

	/**
	 * Holds the rule for the class last passed to ignore(ClassWrapper), and later method checks on
	 * this instance share it.
	 */
	private MethodFilter returnRule = null;

	public MethodReturnFilter() {
		refresh();
	}

	@Override
	public void refresh() {
		super.initMatchers(
				"profile_method_ignore_class",
				"profile_method_ignore_super",
				"profile_method_ignore_interface",
				"profile_method_ignore_pattern");
	}

	/**
	 * Has rules or not
	 */
	@Override
	public boolean ignore(ClassWrapper classWrapper) {
		// A class rejected by ClassRedefineUtil is skipped without a lookup, and the stored rule
		// is not updated.
		if ( !ClassRedefineUtil.isNonAnonymous( classWrapper.getClassName() ) ) {
			return true;
		}

		MethodFilter _returnRule = null;
		if(super.useFastPointCut) {
			_returnRule = super.matchClassName(classWrapper.getClassName());
		} else {
			_returnRule = super.matchClass(classWrapper);
		}
		
		returnRule = _returnRule;
		// The class is skipped only when its rule exists but is empty. A null rule returns false
		// and stores null, which makes every method check false.
		return _returnRule != null && _returnRule.isEmpty();
	}

	/**
	 * Match instrument method or not
	 */
	@Override
	public boolean ignore(MethodWrapper methodWrapper) {
		// Returns true only when the stored rule is non-empty and isMethodOk accepts the method.
		return returnRule != null && !returnRule.isEmpty()
				&& ASMPointCutUtil.isMethodOk(methodWrapper, returnRule);
	}

	public boolean isA(ClassWrapper classWrapper) {
		return isA(classWrapper.getClassName());
	}

	public boolean isA(String className) {
		// The class name is not examined; only the configured value count decides the result.
		return ConfigCache.getValues("profile_method_return").length > 0;
	}

}
