/*
 * Instruments a method that takes exactly one String argument so that, right before each return,
 * it loads two local slots and calls a configured static hook whose descriptor is fixed by
 * hookDescriptor. The Builder takes the hook's owner and name from a BCI_TYPE.
 * patch(MethodWrapper) and patchForLwst both run instrumentStringMethod; the latter drops its
 * result and logs any exception instead of throwing it.
 */
package aries.control.bci.async;

import aries.base.log.Logger;
import aries.control.bci.AbstractPatch;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.IBuilder;
import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;

import java.util.Iterator;

public class ASMContext extends AbstractPatch {

	/**
	 * The hook returns an Object, which the inserted code leaves on the operand stack just before
	 * the return instruction.
	 */
	private final static String hookDescriptor = "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;";

	private final String targetClass;
	private final String hookName;

	private ASMContext(Builder builder) {
		this.targetClass = builder.targetClass;
		this.hookName = builder.insertMethod;;
	}
	
	public static class Builder implements IBuilder{
		private String targetClass;
		private String insertMethod;
		public Builder(BCI_TYPE bci_type) {
			targetClass = bci_type.getClassName();;
			insertMethod = bci_type.getInsertStart();
		}
		public ASMContext build() {
			return new ASMContext(this);
		}
	}
	
	
	@Override
	public boolean patch(MethodWrapper mw) {
		return instrumentStringMethod(mw.method);
	}

	/**
	 * Returns true only when the method passes checkTargetWithLookup and has one String parameter:
	 * (Ljava/lang/String;)Ljava/lang/Object; qualifies, while (Ljava/lang/String;I)V does not.
	 */
	private boolean instrumentStringMethod(MethodNode mn) {
		if (ASMUtil.checkTargetWithLookup(mn)) {
			Type[] argTypes = Type.getArgumentTypes(mn.desc);
			if (argTypes.length == 1 && "Ljava/lang/String;".equals(argTypes[0].getDescriptor())) {
				// Entry 0 of this array is used as the receiver's slot and entry 1 as the first
				// argument's slot.
				int[] apLocals = ASMUtil.getFixedArgumentIndices(mn);

				InsnList insnList = mn.instructions;
				Iterator<AbstractInsnNode> iter = insnList.iterator();
				while (iter.hasNext()) {
					AbstractInsnNode node = iter.next();
					if (!ASMUtil.isReturnNode(node)) {
						continue;
					}

					InsnList i2 = buildHookCall(apLocals[0], apLocals[1]);
					// The new instructions go before the node the iterator has already returned,
					// so the loop does not visit them again.
					insnList.insertBefore(node, i2);
				}

				return true;
			}
		}
		return false;
	}

	private InsnList buildHookCall(int selfLocal, int arg0Local) {
		InsnList il = new InsnList();
		// load this and arg0
		il.add(ASMUtil.createALOAD(selfLocal));
		il.add(ASMUtil.createALOAD(arg0Local));
		il.add(ASMUtil.createINVOKESTATIC(targetClass, hookName, hookDescriptor));
		return il;
	}

	public void patchForLwst(MethodWrapper mw) {
		try {
			instrumentStringMethod(mw.method);
		} catch (Exception e) {
			Logger.info("I001", e);
		}
	}

}
