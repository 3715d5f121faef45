package aries.control.bci;

import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * Defaults for every Patch method: a patch overrides the forms it handles.
 * patch(cw, mw, strict) and patch(cw, mw) reach patch(cw, mw, (String) null).
 */
public abstract class AbstractPatch implements Patch {

	public byte[] patch(byte[] classfileBuffer) {
		return classfileBuffer;
	}

	public boolean patch(ClassWrapper cw) {
		return false;
	}

	public boolean patch(MethodWrapper mw) {
		return false;
	}

	public boolean patch(ClassWrapper cw, MethodWrapper mw) {
		return patch(cw, mw, (String) null);
	}

	public boolean patch(ClassWrapper cw, MethodWrapper mw, boolean strict) {
		return patch(cw, mw);
	}

	public boolean patch(ClassWrapper cw, MethodWrapper mw, String tag) {
		return false;
	}
}
