/*
 * Injects, at the very start of a target method, a static hook call that receives a hash of the
 * method's qualified name, a name string and an object built from the method's arguments. patch
 * allocates a new local of type aries.base.Parameter, builds the call sequence and brackets it
 * with labels. The hook's class, method and descriptor all come from the BCI_TYPE given to the
 * Builder.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.util.HashUtil;

public class ASMCaptureArgs extends AbstractPatch {
	private static final Type PARAMETER_TYPE = Type.getType(ASMUtil.toClassDesc("aries.base.Parameter"));
	private final String prefix;
	private final String ownerClass;
	private final String hookMethod;
	private final String hookDesc;
	private final String paramType;

	@Override
	public boolean patch(ClassWrapper classNode, MethodWrapper mItem, String option) {
		if (!ASMUtil.checkTargetWithInner(mItem.method)) {
			return false;
		}
		// Fresh labels are created for each patch. start is placed first in the injected code and
		// end after the last original instruction, so the new local is in scope across the whole
		// body.
		LabelNode start = new LabelNode();
		LabelNode end = new LabelNode();
		LocalVariableNode localVariableNode = ASMUtil.addNewLocalVariable(mItem.method, labelName(), PARAMETER_TYPE,
				start, end);
		InsnList insnList = mItem.method.instructions;
		InsnList insnListArgs = buildArgsCall(classNode.getClassName(), mItem.method, localVariableNode, option);
		insnListArgs.insertBefore(insnListArgs.getFirst(), start);
		insnList.insertBefore(insnList.getFirst(), insnListArgs);
		insnList.add(end);
		return true;
	}

	private String labelName() {
		return "_n" + prefix + "_";
	}

	private ASMCaptureArgs(Builder builder) {
		this.prefix = builder.prefix;
		this.ownerClass = builder.ownerClass;
		this.hookMethod = builder.hookMethod;
		this.hookDesc = builder.hookDesc;
		this.paramType = builder.paramType;
	}

	private InsnList buildArgsCall(String className, MethodNode methodNode, LocalVariableNode localVariableNode,
			String option) {
		StringBuilder sbName = new StringBuilder();
		// For class Foo, method run and descriptor ()V, the key is Foo.run()V. Its hash is pushed
		// first, then a string, then the argument object, so the hook descriptor must accept int,
		// String and a reference in that order.
		sbName.append(className).append(".").append(methodNode.name).append(methodNode.desc);
		InsnList insnList = new InsnList();
		insnList.add(ASMUtil.createPushNode(HashUtil.hash(sbName.toString())));
		// Only the naming-parameter BCI type gets the type string appended to the pushed name; the
		// hash above always uses the plain name.
		if (this.paramType.equals(BCI_TYPE.EXTERNAL_CALL_NAMING_PARAMETER.getType())) {
			insnList.add(ASMUtil.createPushNode(sbName.toString() + this.paramType));
		} else {
			insnList.add(ASMUtil.createPushNode(sbName.toString()));
		}

		ASMCommon.pushParameterObject(insnList, methodNode, localVariableNode, option);
		insnList.add(ASMUtil.createINVOKESTATIC(ownerClass, hookMethod, hookDesc));
		return insnList;
	}

	public static class Builder implements IBuilder {
		private String prefix;
		private String ownerClass;
		private String hookMethod;
		private String hookDesc;
		private String paramType;

		public Builder(String prefix, BCI_TYPE classType) {
			this.prefix = prefix;
			this.ownerClass = classType.getClassName();
			this.hookMethod = classType.getInsertStart();
			this.hookDesc = classType.getInsertStartSignature();
			this.paramType = classType.getType();
		}

		@Override
		public ASMCaptureArgs build() {
			return new ASMCaptureArgs(this);
		}
	}
}
