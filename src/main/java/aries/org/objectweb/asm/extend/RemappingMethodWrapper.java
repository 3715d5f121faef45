package aries.org.objectweb.asm.extend;

import aries.org.objectweb.asm.MethodVisitor;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.commons.Remapper;
import aries.org.objectweb.asm.commons.MethodRemapper;

/**
 * A method remapper pinned to the ASM9 API level whose constructors take access and descriptor
 * values but give MethodRemapper only the api, the delegate and the remapper.
 */
public class RemappingMethodWrapper extends MethodRemapper {

	public RemappingMethodWrapper(int access, String desc, MethodVisitor mv,
			Remapper remapper) {
		this(Opcodes.ASM9, access, desc, mv, remapper);
	}

	public RemappingMethodWrapper(final int api, final int access,
			final String desc, final MethodVisitor mv, final Remapper remapper) {
		super(api, mv, remapper);
	}

	@Override
	public void visitCode() {
		super.visitCode();
	}
}
