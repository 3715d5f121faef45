/*
 * Accepts a class only when its exact name is in the jdbc_vendor_wrapper_supers set from
 * ConfigCache, with AgentConfigValueDef supplying the fallback; allow and isA give the same
 * answer.
 */
package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.config.AgentConfigValueDef;
import aries.control.PointCutFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;

public class VendorWrapSuperFilter extends AbstractFilter implements PointCutFilter {
	
	@Override
	public boolean allow(ClassWrapper classWrapper) {
		return isA(classWrapper);
	}

	@Override
	public boolean allow(String className) {
		return isA(className);
	}

	public boolean isA(ClassWrapper classWrapper) {
		return isA(classWrapper.getClassName());
	}

	public boolean isA(String className) {
		// This is an exact, case-sensitive match on the full name, so a subclass of a listed class
		// does not pass this test.
		return ConfigCache.getStringSet("jdbc_vendor_wrapper_supers", AgentConfigValueDef.jdbc_vendor_wrapper_supers).contains(className);
	}

}
