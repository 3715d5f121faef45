package aries.control.bci;

import aries.org.objectweb.asm.MethodVisitor;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * Adds a public no-argument constructor to a vendor wrapper super class
 * (jdbc_vendor_wrapper_supers), so that the generated wrapper classes that
 * extend it can be constructed.
 */
public class ASMVendorWrapSuper extends AbstractPatch implements Patch {

	public static class Builder implements IBuilder {
		public Builder(BCI_TYPE type) {
		}

		public ASMVendorWrapSuper build() {
			return new ASMVendorWrapSuper();
		}
	}

	private ASMVendorWrapSuper() {
	}

	@Override
	public boolean patch(ClassWrapper cw) {
		if (cw.isInterface() || cw.contains("<init>", "()V")) {
			return false;
		}
		MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
		mv.visitCode();
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKESPECIAL, cw.superName, "<init>", "()V", false);
		mv.visitInsn(Opcodes.RETURN);
		mv.visitMaxs(1, 1);
		mv.visitEnd();
		return true;
	}
}
