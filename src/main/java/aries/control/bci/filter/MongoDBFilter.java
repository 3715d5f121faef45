/*
 * Gates MongoDB tracing on the enable_mongodb_trace flag alone. The class name plays no part, all
 * isA overloads return false, nothing is ignored and refresh does nothing.
 */
package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.control.PointCutFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class MongoDBFilter implements PointCutFilter {

	public boolean allow(ClassWrapper classWrapper) {
		return allow(classWrapper.getClassName());
	}

	public boolean allow(String className) {
		// Unlike the connection filter, this call passes true as the default, so the flag must be
		// set to false to turn tracing off.
		return ConfigCache.getBoolean("enable_mongodb_trace", true);
	}

	public boolean ignore(ClassWrapper classWrapper) {
		return false;
	}

	public boolean ignore(MethodWrapper methodWrapper) {
		return false;
	}

	public boolean isA(ClassWrapper classWrapper) {
		return false;
	}

	public boolean isA(ClassWrapper classWrapper, byte[] bytes) {
		return false;
	}

	public boolean isA(String className) {
		return false;
	}

	public boolean isA(String className, byte[] bytes) {
		return false;
	}

	public void refresh() {

	}

}
