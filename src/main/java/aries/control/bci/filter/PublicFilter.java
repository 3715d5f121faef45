/*
 * Looks classes up in the non-public map from ConfigCache, which is keyed by the hash code of a
 * class name, and for a listed class tests whether a method name is in its StringSet.
 */
package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.control.PointCutFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.util.StringSet;

public class PublicFilter extends AbstractFilter implements PointCutFilter {

	
	public boolean isA(ClassWrapper classWrapper) {
		return classWrapper != null && isA(classWrapper.getClassName());
	}

	public boolean isA(String className) {
		// An empty map, a null name or a missing entry each give false. Keys are String.hashCode
		// values, so two names with equal hashes share one entry.
		return !ConfigCache.getNonPublic().isEmpty() && className != null && ConfigCache.getNonPublic().get(className.hashCode() ) != null;
	}

	public boolean isA(ClassWrapper classWrapper, String methodName) {
		if(!isA( classWrapper )) {
			return false;
		}
		
		// This line is reached only after isA found an entry; the value must be a StringSet, or
		// the cast throws ClassCastException.
		return ((StringSet) ConfigCache.getNonPublic().get(classWrapper.getClassName().hashCode())).contains( methodName );
	}

}
