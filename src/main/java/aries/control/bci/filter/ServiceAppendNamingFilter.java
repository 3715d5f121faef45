/*
 * Chooses classes and methods for service name appending, using matchers built from the
 * service_append_naming_ignore_* keys. ignore(ClassWrapper) stores the class's MethodFilter in a
 * field that ignore(MethodWrapper) then reads, so each class must be checked before its methods.
 * isA accepts every class.
 */
package aries.control.bci.filter;

import aries.control.PointCutFilter;
import aries.control.bci.ASMPointCutUtil;
import aries.control.rule.ClassRedefineUtil;
import aries.control.rule.MethodFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class ServiceAppendNamingFilter extends AbstractFilter implements PointCutFilter {

	/**
	 * Holds the rule for the class last checked by ignore(ClassWrapper), and method checks on this
	 * instance share it.
	 */
	private MethodFilter appendNamingRule = null;

	public ServiceAppendNamingFilter() {
		refresh();
	}

	@Override
	public void refresh() {
		super.initMatchers(
				"service_append_naming_ignore_class",
				"service_append_naming_ignore_super",
				"service_append_naming_ignore_interface",
				"service_append_naming_ignore_pattern");
	}

	/**
	 * Has rules or not
	 */
	@Override
	public boolean ignore(ClassWrapper classWrapper) {
		// A class rejected by ClassRedefineUtil returns true at once and leaves the stored rule as
		// it was.
		if ( !ClassRedefineUtil.isNonAnonymous( classWrapper.getClassName() ) ) {
			return true;
		}

		MethodFilter _appendNamingRule = null;
		if(super.useFastPointCut) {
			_appendNamingRule = super.matchClassName(classWrapper.getClassName());
		} else {
			_appendNamingRule = super.matchClass(classWrapper);
		}
	
		appendNamingRule = _appendNamingRule;
		// Only an existing but empty rule skips the class. A null rule returns false and stores
		// null, so every later method check is false.
		return _appendNamingRule != null && _appendNamingRule.isEmpty();
	}

	/**
	 * Match instrument method or not
	 */
	@Override
	public boolean ignore(MethodWrapper methodWrapper) {
		// Returns true only for a non-empty stored rule that isMethodOk accepts.
		return appendNamingRule != null && !appendNamingRule.isEmpty() && ASMPointCutUtil.isMethodOk(methodWrapper, appendNamingRule);
	}

	public boolean isA(ClassWrapper classWrapper) {
		return isA(classWrapper.getClassName());
	}

	public boolean isA(String className) {
		return true;
	}

}
