/*
 * Matches every class, by wrapper or by name, whenever at least one profile_method_param value is
 * configured; the class itself is never inspected.
 */
package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.control.PointCutFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;

public class MethodParameterFilter extends AbstractFilter implements PointCutFilter {
	public boolean isA(ClassWrapper classWrapper) {
		return ConfigCache.getValues("profile_method_param").length > 0;
	}

	public boolean isA(String className) {
		return ConfigCache.getValues("profile_method_param").length > 0;
	}

}
