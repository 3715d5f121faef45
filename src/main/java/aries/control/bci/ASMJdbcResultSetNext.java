/*
 * Instruments a method so that each of its return points passes its boolean result through a
 * static hook, together with the receiver and a value read from a named field of the same object.
 * patch gets that field through ASMUtil.ensureField, then splices a hook call before every return
 * instruction. buildHookCall builds a new list for each return because an ASM instruction node can
 * belong to only one list.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;

import java.util.Iterator;

public class ASMJdbcResultSetNext extends AbstractPatch {

	/**
	 * The hook takes the pending boolean return value plus two references, and returns the boolean
	 * that the method actually returns.
	 */
	private static final String hookDescriptor = "(ZLjava/lang/Object;Ljava/lang/Object;)Z";

	private final String hookClassName;
	private final String hookMethodName;
	private final String targetFieldName;

	public ASMJdbcResultSetNext(String hookClassName, String hookMethodName, String targetFieldName) {
		this.hookClassName = hookClassName;
		this.hookMethodName = hookMethodName;
		this.targetFieldName = targetFieldName;
	}

	@Override
	public boolean patch(ClassWrapper wrapper, MethodWrapper methodWrapper) {
		if (!ASMUtil.checkTargetWithInner(methodWrapper.method)) {
			return false;
		}
		FieldNode targetField = ASMUtil.ensureField(wrapper, targetFieldName);
		InsnList instrumentCodes = methodWrapper.method.instructions;
		for (Iterator<AbstractInsnNode> it = instrumentCodes.iterator(); it.hasNext();) {
			AbstractInsnNode instruNode = it.next();
			if (ASMUtil.isReturnNode(instruNode)) {
				InsnList patchCodes = buildHookCall(wrapper, targetField);
				instrumentCodes.insertBefore(instruNode, patchCodes);
			}
		}
		return true;
	}

	private InsnList buildHookCall(ClassWrapper wrapper, FieldNode targetField) {
		InsnList patchCodes = new InsnList();
		// Both loads use slot 0, so the method must be an instance method. The return value
		// already on the stack stays beneath them and becomes the hook's first argument.
		patchCodes.add(ASMUtil.createALOAD(0));
		patchCodes.add(ASMUtil.createALOAD(0));
		patchCodes.add(ASMUtil.createGETFIELD(wrapper, targetField));
		patchCodes.add(ASMUtil.createINVOKESTATIC(hookClassName, hookMethodName, hookDescriptor));
		return patchCodes;
	}
}
