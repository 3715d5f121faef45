/*
 * Instruments map classes so that each method matched as put calls a configured static hook with
 * the receiver before its first instruction, then logs the class and method under code I002. The
 * Builder copies the hook's owner, name and descriptor from a BCI_TYPE. patch(byte[]) parses the
 * bytes, patches every match and turns the class back into bytes.
 */
package aries.control.bci.async;

import aries.base.log.Logger;
import aries.control.bci.AbstractPatch;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.IBuilder;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.rule.MethodFilter2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;

import java.util.List;

public class ASMMap extends AbstractPatch {

	private final String targetClass;
	private final String hookMethod;
	private final String hookDescriptor;

	private ASMMap(Builder builder) {
		this.targetClass = builder.targetClass;
		this.hookMethod = builder.insertMethod;
		this.hookDescriptor = builder.insertDescriptor;
	}
	
	public static class Builder implements IBuilder{
		private String targetClass;
		private String insertMethod;
		private String insertDescriptor;
		public Builder(BCI_TYPE bci_type) {
			targetClass = bci_type.getClassName();
			insertMethod = bci_type.getInsertStart();
			insertDescriptor = bci_type.getInsertStartSignature();
		}
		public ASMMap build() {
			return new ASMMap(this);
		}
	}

	@Override
	public byte[] patch(byte[] data) {
		ClassWrapper cw = ASMUtil.parse(data);
		for (MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
			// Single-name form of the MethodFilter2 check; methods that do not match are not
			// touched.
			if(MethodFilter2.matchesMethodName(cw, mw, "put")){
				patch(cw, mw.method);
			}
		}
		return ASMUtil.toBytes(cw);
	}

	public void patch(ClassWrapper cw, MethodNode mn) {
		if (ASMUtil.checkTargetWithInner(mn)) {
			InsnList insnList = mn.instructions;
			// Placing the call before the first instruction runs it ahead of every code path in
			// the body, including early returns.
			AbstractInsnNode targetNode = insnList.getFirst();
			InsnList hookCall = buildHookCall();
			insnList.insertBefore(targetNode, hookCall);
			Logger.info("I002", "BCI Map " + cw.getClassName() + ", " + mn.name + mn.desc , (byte) 1);
		}
	}

	/**
	 * Loads slot 0 and invokes the hook, which has to consume that one reference for the operand
	 * stack to end up as it was.
	 */
	private InsnList buildHookCall() {
		InsnList il = new InsnList();
		// load this
		il.add(ASMUtil.createALOAD(0));
		// Call Hook
		il.add(ASMUtil.createINVOKESTATIC(targetClass, hookMethod, hookDescriptor));
		return il;
	}

}
