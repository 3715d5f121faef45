/*
 * Matches only through the name-and-loader overload, which asks the HookRegistry singleton whether
 * that class in that loader is hooked. Both single-argument isA overloads always return false.
 */
package aries.control.bci.filter;

import aries.control.PointCutFilter;
import aries.control.util.HookRegistry;
import aries.org.objectweb.asm.extend.ClassWrapper;

public class ServletFilter extends AbstractFilter implements PointCutFilter {

	public boolean isA(ClassWrapper classWrapper) {
		return false;
	}

	public boolean isA(String className) {
		return false;
	}
	
	public boolean isA(String className, ClassLoader loader) {
		return isLoadable( className, loader );
	}
	
	private boolean isLoadable( String className, ClassLoader loader ) {
		return HookRegistry.getInstance().isHooked( className, loader );
	}
}
