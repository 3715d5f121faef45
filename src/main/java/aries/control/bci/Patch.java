/*
 * Declares the patch contract: one overload rewrites raw class bytes, and the others take wrapped
 * class and method models, optionally with a strict flag or tag, and return a boolean.
 */
package aries.control.bci;

import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public interface Patch {
	
	public byte[] patch(byte[] classfileBuffer);

	public boolean patch(ClassWrapper cw);
	
	public boolean patch(MethodWrapper mw);

	public boolean patch(ClassWrapper cw, MethodWrapper mw);

	public boolean patch(ClassWrapper cw, MethodWrapper mw, boolean strict);

	public boolean patch(ClassWrapper cw, MethodWrapper mw, String tag);
}
