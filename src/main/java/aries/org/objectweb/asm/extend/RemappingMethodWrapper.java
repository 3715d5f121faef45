package aries.org.objectweb.asm.extend;

import aries.org.objectweb.asm.MethodVisitor;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.commons.Remapper;
import aries.org.objectweb.asm.commons.RemappingMethodAdapter;

public class RemappingMethodWrapper extends RemappingMethodAdapter {

	public RemappingMethodWrapper(int access, String desc, MethodVisitor mv,
			Remapper remapper) {
		this(Opcodes.ASM5, access, desc, mv, remapper);
	}

	public RemappingMethodWrapper(final int api, final int access,
			final String desc, final MethodVisitor mv, final Remapper remapper) {
		super(api, access, desc, mv, remapper);
	}

	@Override
	public void visitCode() {
		super.visitCode();
	}
}
