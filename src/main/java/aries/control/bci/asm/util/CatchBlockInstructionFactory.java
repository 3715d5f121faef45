/*
 * Builds the catch-handler instructions, given the local that holds the caught throwable.
 */
package aries.control.bci.asm.util;

import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LocalVariableNode;

public interface CatchBlockInstructionFactory {

	InsnList create(LocalVariableNode throwableVariable);

}
