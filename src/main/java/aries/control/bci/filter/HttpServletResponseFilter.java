/*
 * Selects classes that implement the servlet response interface, but only while the
 * incomplete-request detection flag is on.
 */
package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.org.objectweb.asm.extend.ClassWrapper;

public class HttpServletResponseFilter extends AbstractFilter{
	
	@Override
	public boolean allow(ClassWrapper classWrapper) {
		// The flag is read first, so when it is off the interface list is never scanned.
		return ConfigCache.getBoolean("enable_detect_http_incomplete_request") && isA(classWrapper);
	}
	
	@Override
	public boolean allow(String className) {
		// This is false in every case, because the name-only isA below never matches.
		return ConfigCache.getBoolean("enable_detect_http_incomplete_request") && isA(className);
	}

	public boolean isA(ClassWrapper classWrapper) {
			String[] interfaces = classWrapper.getInterfaceNames();
			for(String _interface : interfaces) {
				// Only an exact name in the wrapper's interface list counts as a match.
				if("javax.servlet.http.HttpServletResponse".equals(_interface)) {
					return true;
				}
			}
			return false;
	}

	public boolean isA(String className) {
		return false;
	}

}
