/*
 * Rewrites every constructor of a class so that, just before each return, it stores the int
 * constant 1 into a configured static field, so the field holds 1 once any constructor has
 * returned normally. The Builder takes the field's owner class, name and descriptor from a
 * BCI_TYPE. patch(byte[]) walks the methods, skips those flagged by isOverMethodBytes, and
 * instruments each <init> through instrumentConstructor.
 */
package aries.control.bci.async;

import aries.control.bci.AbstractPatch;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.IBuilder;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.HookingUtil;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.InsnNode;
import aries.org.objectweb.asm.tree.MethodNode;

import java.util.Iterator;
import java.util.List;

public class ASMOutOfMemory extends AbstractPatch {
	
	private final String targetClass;
	private final String fieldName;
	private final String fieldDescriptor;

	private ASMOutOfMemory(Builder builder) {
		this.targetClass = builder.targetClass;
		this.fieldName = builder.fieldName;
		this.fieldDescriptor = builder.fieldDescriptor;
	}
	
	public static class Builder implements IBuilder{
		private String targetClass;
		private String fieldName;
		private String fieldDescriptor;;
		public Builder(BCI_TYPE bci_type) {
			targetClass = bci_type.getClassName();
			fieldName = bci_type.getInsertFieldName();
			fieldDescriptor = bci_type.getInsertFieldSignature();
		}
		public ASMOutOfMemory build() {
			return new ASMOutOfMemory(this);
		}
	}

	@Override
	public byte[] patch(byte[] data) {
		ClassWrapper cw = ASMUtil.parse(data);

		for (MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
			MethodNode mn = (MethodNode) mw.mvWrapper;
			if(HookingUtil.isOverMethodBytes(targetClass, mn.name, mw.getMaxSize()))continue;
			if (mn.name.equals("<init>")) {
				// instrument every constructor of the class
				instrumentConstructor(mn);
			}
		}

		return ASMUtil.toBytes(cw);
	}

	private void instrumentConstructor(MethodNode mn) {
		// Constructors rejected by checkTargetWithInner are left as they are; each return in an
		// accepted one gets its own copy of the store.
		if (ASMUtil.checkTargetWithInner(mn)) {
			InsnList insnList = mn.instructions;
			Iterator<AbstractInsnNode> iter = insnList.iterator();
			while (iter.hasNext()) {
				AbstractInsnNode node = iter.next();
				if (!ASMUtil.isReturnNode(node)) {
					continue;
				}
				InsnList i2 = buildFieldStore();
				insnList.insertBefore(node, i2);
			}
		}
	}

	/**
	 * ICONST_1 followed by PUTSTATIC leaves the stack as it was; with a boolean descriptor Z the
	 * stored 1 reads as true. targetClass passes through ASMUtil.toClassDesc before Type.getType
	 * builds the owner type from it.
	 */
	private InsnList buildFieldStore() {
		InsnList il = new InsnList();
		// push the boolean constant 1 (true)
		il.add(new InsnNode(Opcodes.ICONST_1));
		// store into the field
		il.add(ASMUtil.createPUTSTATIC(Type.getType(ASMUtil.toClassDesc(targetClass)), fieldName, fieldDescriptor));
		return il;
	}
}
