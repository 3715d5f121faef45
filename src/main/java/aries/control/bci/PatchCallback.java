/*
 * Declares the hooks PatchExecutor calls: condition decides whether a method qualifies, and patch
 * applies the given Patch. Both may receive a null method or filter.
 */
package aries.control.bci;

import aries.control.rule.MethodFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public interface PatchCallback {
	
	public boolean condition(MethodWrapper mw, ClassWrapper cw, MethodFilter mf);

	public boolean patch(MethodWrapper mw, Patch patchClass, ClassWrapper cw);
}
