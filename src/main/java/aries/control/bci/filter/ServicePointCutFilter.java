/*
 * Chooses classes and methods for service profiling from the profile_service_ignore_* matchers.
 * ignore(ClassWrapper) looks up the class's MethodFilter and stores it in a field, and
 * ignore(MethodWrapper) tests methods against it, so the class must be checked first. Both isA
 * overloads accept everything.
 */
package aries.control.bci.filter;

import aries.control.PointCutFilter;
import aries.control.bci.ASMPointCutUtil;
import aries.control.rule.ClassRedefineUtil;
import aries.control.rule.MethodFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * Likes to aries.control.bci.filter.MethodPointCutFilter besides rules.
 * 
 */
public class ServicePointCutFilter extends AbstractFilter implements PointCutFilter {

	/**
	 * Holds the rule for the class last passed to ignore(ClassWrapper), and it is shared by the
	 * method checks that follow.
	 */
	private MethodFilter pointCutRule = null;

	public ServicePointCutFilter() {
		refresh();
	}

	@Override
	public void refresh() {
		super.initMatchers(
				"profile_service_ignore_class",
				"profile_service_ignore_super",
				"profile_service_ignore_interface",
				"profile_service_ignore_pattern");
	}

	/**
	 * Has methods to be profiled or not
	 */
	@Override
	public boolean ignore(ClassWrapper classWrapper) {
		
		// A class rejected by ClassRedefineUtil is skipped before any lookup, and the stored rule
		// is not touched.
		if ( !ClassRedefineUtil.isNonAnonymous( classWrapper.getClassName() ) ) {
			return true;
		}
		
		MethodFilter _pointCutRule =  null;
		if(super.useFastPointCut) {
			_pointCutRule = super.matchClassName(classWrapper.getClassName());
		} else {
			_pointCutRule = super.matchClass(classWrapper);
		}
		
		pointCutRule = _pointCutRule;
		// Only an empty rule skips the class. A null rule returns false and stores null, so each
		// method check then returns false.
		return _pointCutRule != null && _pointCutRule.isEmpty();
	}

	/**
	 * Match instrument method or not
	 */
	@Override
	public boolean ignore(MethodWrapper methodWrapper) {
		// Returns true only when the stored rule is non-empty and isMethodOk accepts the method.
		return pointCutRule != null && !pointCutRule.isEmpty()
				&& ASMPointCutUtil.isMethodOk(methodWrapper, pointCutRule);
	}

	public boolean isA(ClassWrapper classWrapper) {
		return true;
	}

	public boolean isA(String className) {
		return true;
	}
}
