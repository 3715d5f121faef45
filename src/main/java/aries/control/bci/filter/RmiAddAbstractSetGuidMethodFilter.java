/*
 * Matches interfaces that isRmiTraceable accepts; matching by class name alone never succeeds.
 */
package aries.control.bci.filter;

import aries.org.objectweb.asm.extend.ClassWrapper;

public class RmiAddAbstractSetGuidMethodFilter extends AbstractRmiFilter {

	public boolean isA(ClassWrapper classWrapper) {
		return classWrapper.isInterface() && isRmiTraceable(classWrapper);
	}

	public boolean isA(String className) {
		return false;
	}
}
