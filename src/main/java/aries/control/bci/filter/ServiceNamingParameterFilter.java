/*
 * Accepts every class whenever the profile_service_name_param setting has at least one value; the
 * class itself is never examined.
 */
package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.control.PointCutFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;

public class ServiceNamingParameterFilter extends AbstractFilter implements PointCutFilter {

	public boolean isA(ClassWrapper classWrapper) {
		return isA(classWrapper.getClassName());
	}

	public boolean isA(String className) {
		return ConfigCache.getValues("profile_service_name_param").length > 0;
	}

}
