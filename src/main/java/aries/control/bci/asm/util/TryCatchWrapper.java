/*
 * Contract for wrapping a method body so that thrown values run extra instructions and are then
 * rethrown.
 */
package aries.control.bci.asm.util;

import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;

public interface TryCatchWrapper {

	void wrapThrowableAndPropagate(MethodNode methodnode,
			LocalVariableNode localVarThrowable, String localVarThrowableName,
			CatchBlockInstructionFactory inserter);

}
