/*
 * Wraps a whole method body in a catch-all handler that stores the thrown value, runs the
 * factory's instructions, and rethrows the same value. The try range runs from a label placed
 * before the first instruction to a label after the old last instruction, and the handler code is
 * appended after it.
 */
package aries.control.bci.asm.util;

import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.org.objectweb.asm.tree.TryCatchBlockNode;

public class InliningTryCatchWrapper implements TryCatchWrapper {

	public void wrapThrowableAndPropagate(MethodNode methodnode,
			LocalVariableNode localVarThrowable, String localVarThrowableName,
			CatchBlockInstructionFactory inserter) {

		final LabelNode methodBeforeTry = new LabelNode();
		final LabelNode methodAfterReturn = new LabelNode();
		final LabelNode tryBlockEnd = new LabelNode();
		final LabelNode catchBlockStart = new LabelNode();
		
		localVarThrowable.start = catchBlockStart;
		localVarThrowable.end = methodAfterReturn;

		
		// A null catch type catches every Throwable. The handler label comes after tryBlockEnd, so
		// the handler lies outside its own range.
		methodnode.tryCatchBlocks.add(new TryCatchBlockNode(methodBeforeTry, tryBlockEnd, catchBlockStart, null));

		final InsnList methodOldInsns = methodnode.instructions;

		ASMUtil.insertBefore(methodOldInsns, methodBeforeTry);
		methodOldInsns.add(tryBlockEnd);
		methodOldInsns.add(catchBlockStart);
		methodOldInsns.add(ASMUtil.createASTORE(localVarThrowable));
		methodOldInsns.add(inserter.create(localVarThrowable));
		methodOldInsns.add(ASMUtil.createALOAD(localVarThrowable));
		methodOldInsns.add(ASMUtil.createATHROW());
		methodOldInsns.add(methodAfterReturn);

	}
}
