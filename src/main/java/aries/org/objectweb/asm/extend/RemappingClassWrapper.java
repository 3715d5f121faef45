/*
 * A class remapper that renames the class header, its inner and outer class entries and its
 * members through the given remapper before passing them on to the wrapped visitor.
 */
package aries.org.objectweb.asm.extend;

import aries.org.objectweb.asm.ClassVisitor;
import aries.org.objectweb.asm.MethodVisitor;
import aries.org.objectweb.asm.commons.Remapper;
import aries.org.objectweb.asm.commons.ClassRemapper;

public class RemappingClassWrapper extends ClassRemapper {

	public RemappingClassWrapper(ClassVisitor cv, Remapper remapper) {
		super(cv, remapper);
	}

	@Override
	public void visit(int version, int access, String name, String signature,
			String superName, String[] interfaces) {
		// className keeps the unmapped name so later member mapping sees the original owner; a
		// null interface array stays null.
		this.className = name;
		super.visit(version, access, remapper.mapType(name),
				remapper.mapSignature(signature, false), remapper.mapType(superName),
				interfaces == null ? null : remapper.mapTypes(interfaces));
	}

	@Override
	public void visitInnerClass(final String name, final String outerName,
			final String innerName, final int access) {
		// The simple inner name passes through unchanged; only the full names are mapped.
		super.visitInnerClass(remapper.mapType(name), outerName == null ? null
				: remapper.mapType(outerName), innerName, access);
	}

	@Override
	public void visitOuterClass(final String owner, final String name,
			final String desc) {
		// The method name is mapped with the unmapped owner, before the owner itself is renamed.
		super.visitOuterClass(remapper.mapType(owner),
				name == null ? null : remapper.mapMethodName(owner, name, desc),
				desc == null ? null : remapper.mapMethodDesc(desc));
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc,
			String signature, String[] exceptions) {
		// Passes straight to ClassRemapper, so its own method remapping applies unchanged.
		MethodVisitor mv = super.visitMethod(access,
				name, desc,
				signature,
				exceptions);
		return mv;
	}
}
