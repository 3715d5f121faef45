/*
 * Wraps a method body in a catch-all handler that stores the throwable, calls the factory's
 * instructions as a JSR subroutine, then reloads and rethrows the throwable. The subroutine saves
 * its return address in a newly added local and jumps back with RET. The JVM rejects JSR and RET
 * in class files of version 51 and later, so this form only fits older class files.
 * InliningTryCatchWrapper places the same handler code inline instead.
 */
package aries.control.bci.asm.util;

import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.InsnNode;
import aries.org.objectweb.asm.tree.JumpInsnNode;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.org.objectweb.asm.tree.TryCatchBlockNode;
import aries.org.objectweb.asm.tree.VarInsnNode;

public class JsrRetTryCatchWrapper implements TryCatchWrapper {

	public void wrapThrowableAndPropagate(MethodNode methodnode,
			LocalVariableNode localVarThrowable, String localVarThrowableName,
			CatchBlockInstructionFactory inserter) {

		final LabelNode methodBeforeTry = new LabelNode();
		final LabelNode jsrInstruction = new LabelNode();
		final LabelNode methodAfterTry = new LabelNode();
		final LabelNode methodAfterCatch = new LabelNode();
		final LabelNode methodAfterReturn = new LabelNode();
		
		localVarThrowable.start = methodBeforeTry;
		localVarThrowable.end = methodAfterReturn;

		// The return-address local is given localVarThrowableName as its name. Its scope runs from
		// the subroutine start to the label after the method's end.
		LocalVariableNode retaddrVariable = ASMUtil.addNewLocalVariable(methodnode, localVarThrowableName, Type.getType(Object.class), jsrInstruction,
				methodAfterReturn);

		methodnode.tryCatchBlocks.add(new TryCatchBlockNode(methodBeforeTry, methodAfterCatch, methodAfterTry, null));

		final InsnList methodOldInsns = methodnode.instructions;

		ASMUtil.insertBefore(methodOldInsns, methodBeforeTry);
		methodOldInsns.add(methodAfterTry);
		methodOldInsns.add(ASMUtil.createASTORE(localVarThrowable));
		methodOldInsns.add(methodAfterCatch);
		methodOldInsns.add(new JumpInsnNode(Opcodes.JSR, jsrInstruction));
		methodOldInsns.add(ASMUtil.createALOAD(localVarThrowable));
		methodOldInsns.add(new InsnNode(Opcodes.ATHROW));
		methodOldInsns.add(jsrInstruction);
		methodOldInsns.add(ASMUtil.createASTORE(retaddrVariable));
		methodOldInsns.add(inserter.create(localVarThrowable));
		methodOldInsns.add(new VarInsnNode(Opcodes.RET, retaddrVariable.index));
		methodOldInsns.add(methodAfterReturn);

	}
}
