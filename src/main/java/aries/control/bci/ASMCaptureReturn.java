/*
 * Instruments every return instruction of a target method with a static hook call. The hook
 * receives the boxed return value together with the method's qualified name and its hash.
 * instrumentReturns walks the instruction list and inserts a sequence from buildReturnCall before
 * each return node. ASMCommon supplies the boxing code, scoped by start and end labels and a local
 * named from the prefix.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.util.HashUtil;

import java.util.Iterator;

public class ASMCaptureReturn extends AbstractPatch implements Patch {

	private final String prefix;
	private final String ownerClass;
	private final String hookMethod;
	private final String hookDesc;
	/**
	 * Holds the BCI type string, not an ASM Type; buildReturnCall reaches it as this.returnType
	 * because its parameter of the same name holds the method's ASM return type.
	 */
	private final String returnType;

	@Override
	public boolean patch(ClassWrapper classNode, MethodWrapper mItem, String unused) {
		return instrumentReturns(classNode.getClassName(), mItem.method);
	}

	private boolean instrumentReturns(String className, MethodNode methodNode) {
		if (!ASMUtil.checkTargetWithInner(methodNode)) {
			return false;
		}
		InsnList insnList = methodNode.instructions;
		Iterator<AbstractInsnNode> i = insnList.iterator();
		AbstractInsnNode node;
		while (i.hasNext()) {
			node = i.next();
			// The inserted code lands before the current node, so the forward iterator does not
			// revisit it. A method with several returns gets one separate copy per return.
			if (ASMUtil.isReturnNode(node)) {
				insnList.insertBefore(node,
						buildReturnCall(className, methodNode, Type.getReturnType(methodNode.desc)));
			}
		}
		return true;
	}

	private String returnLabelName() {
		return "_a" + prefix + "_";
	}

	private ASMCaptureReturn(Builder builder) {
		this.prefix = builder.prefix;
		this.ownerClass = builder.ownerClass;
		this.hookMethod = builder.hookMethod;
		this.hookDesc = builder.hookDesc;
		this.returnType = builder.returnType;
	}

	private InsnList buildReturnCall(String className, MethodNode methodNode, Type returnType) {
		StringBuilder sbName = new StringBuilder();
		sbName.append(className).append(".").append(methodNode.name).append(methodNode.desc);

		// New labels are made on each call because a label node can occupy only one position in an
		// instruction list.
		LabelNode start = new LabelNode();
		LabelNode end = new LabelNode();
		InsnList returnList = new InsnList();

		returnList.add(start);
		if (this.returnType.equals(BCI_TYPE.EXTERNAL_CALL_NAMING_RETURN.getType())) {
			ASMCommon.pushBoxedReturnValue(returnList, methodNode, returnType,
					new String[] { sbName.toString() + this.returnType }, returnLabelName(), start, end);
		} else {
			ASMCommon.pushBoxedReturnValue(returnList, methodNode, returnType, new String[] { sbName.toString() },
					returnLabelName(), start, end);
		}

		// The hash of the plain name is pushed after the boxed value, so the hook descriptor must
		// take the int as its last argument.
		returnList.add(ASMUtil.createPushNode(HashUtil.hash(sbName.toString())));
		returnList.add(ASMUtil.createINVOKESTATIC(this.ownerClass, this.hookMethod, this.hookDesc));
		returnList.add(end);
		return returnList;
	}

	public static class Builder implements IBuilder {
		private final String prefix;
		private final String ownerClass;
		private final String hookMethod;
		private final String hookDesc;
		private final String returnType;

		public Builder(String prefix, BCI_TYPE bciType) {
			this.prefix = prefix;
			this.ownerClass = bciType.getClassName();
			this.hookMethod = bciType.getInsertStart();
			this.hookDesc = bciType.getInsertStartSignature();
			this.returnType = bciType.getType();
		}

		@Override
		public ASMCaptureReturn build() {
			return new ASMCaptureReturn(this);
		}
	}
}
