/*
 * Rewrites a method that takes a java.sql.Connection parameter so that, on entry, the connection
 * passes through a static hook and the hook's result replaces the parameter for the rest of the
 * body. Only the first Connection parameter is handled. A method with none is left unchanged and
 * reported as not patched.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.org.objectweb.asm.tree.VarInsnNode;

public class ASMCloseConnection extends AbstractPatch implements Patch {
	private final String ownerClass;
	private final String hookMethod;
	private final String hookDesc;

	@Override
	public boolean patch(MethodWrapper mItem) {
		return instrumentConnectionClose(mItem.method);
	}

	private boolean instrumentConnectionClose(MethodNode methodNode) {
		if (!ASMUtil.checkTargetWithInner(methodNode)) {
			return false;
		}
		Type[] arguments = Type.getArgumentTypes(methodNode.desc);

		int pos = -1;
		for (int i = 0; i < arguments.length; i++) {
			if ("Ljava/sql/Connection;".equals(arguments[i].getDescriptor())) {
				// Slot 0 of an instance method holds this, so the position shifts by one. For an
				// instance method (ILjava/sql/Connection;)V the loop finds i=1 and sets pos=2,
				// which getArgumentIndex then maps to a local slot.
				pos = ASMUtil.isStatic(methodNode) ? i : i + 1;
				break;
			}
		}
		if (pos == -1) {
			return false;
		}
		InsnList insnList = methodNode.instructions;
		insnList.insertBefore(insnList.getFirst(), buildCloseCall(ASMUtil.getArgumentIndex(methodNode, pos)));
		return true;
	}

	private ASMCloseConnection(Builder builder) {
		this.ownerClass = builder.ownerClass;
		this.hookMethod = builder.hookMethod;
		this.hookDesc = builder.hookDesc;
	}

	private InsnList buildCloseCall(int index) {
		InsnList insnList = new InsnList();
		insnList.add(new VarInsnNode(Opcodes.ALOAD, index));
		insnList.add(ASMUtil.createMethodInsn(Opcodes.INVOKESTATIC, ownerClass, hookMethod, hookDesc));
		// Because the result is stored back into the parameter's slot, the hook must return a
		// reference that can stand in for the Connection.
		insnList.add(new VarInsnNode(Opcodes.ASTORE, index));
		return insnList;
	}

	public static class Builder implements IBuilder {
		private String ownerClass;
		private String hookMethod;
		private String hookDesc;

		public Builder(BCI_TYPE classType) {
			this.ownerClass = classType.getClassName();
			this.hookMethod = classType.getInsertStart();
			this.hookDesc = classType.getInsertStartSignature();
		}

		@Override
		public ASMCloseConnection build() {
			return new ASMCloseConnection(this);
		}
	}
}
