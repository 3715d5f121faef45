/*
 * Adds enter, exit and exception calls around a method. The enter call passes the receiver, the
 * method name, a signature hash, the signature and one chosen argument to the configured start
 * method. patch picks that argument by scanning the descriptor for the first parameter typed as
 * DBObject, DBObject array, Bson, Object or List. It then creates a local to hold the start
 * method's result, hooks every return, wraps the body in a throwable handler, and finally prepends
 * the entry call. The exit and exception calls both go to insertEnd, and both read that local.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.org.objectweb.asm.tree.VarInsnNode;
import aries.util.HashUtil;

public class ASMMongoDBCollection extends AbstractPatch {

	/**
	 * The entry hook receives the receiver, method name, hash, signature and the chosen argument
	 * (or null), and returns the object later handed to insertEnd.
	 */
	private static final String enterDescriptor = "(Ljava/lang/Object;Ljava/lang/String;ILjava/lang/String;Ljava/lang/Object;)Ljava/lang/Object;";
	private static final String exitDescriptor = "(Ljava/lang/Object;)V";
	private static final String exceptionDescriptor = "(Ljava/lang/Object;Ljava/lang/Throwable;)V";

	public static class Builder implements IBuilder {
		private String tag;
		private String className;
		private String insertStart;
		private String insertEnd;

		public Builder(String tag, BCI_TYPE type) {
			this.tag = tag;
			this.className = type.getClassName();
			this.insertStart = type.getInsertStart();
			this.insertEnd = type.getInsertEnd();
		}

		public ASMMongoDBCollection build() {
			return new ASMMongoDBCollection(this);
		}
	}

	private final String tag;
	private final String className;
	private final String insertStart;
	private final String insertEnd;

	private ASMMongoDBCollection(Builder builder) {
		this.tag = builder.tag;
		this.className = builder.className;
		this.insertStart = builder.insertStart;
		this.insertEnd = builder.insertEnd;
	}

	private String charVarName() {
		return "_c" + tag + "_";
	}

	private String byteVarName() {
		return "_d" + tag + "_";
	}

	private String caseVarName() {
		return "_f" + tag + "_";
	}

	@Override
	public boolean patch(ClassWrapper wrapper, MethodWrapper methodWrapper) {
		if (!ASMUtil.checkTargetWithInner(methodWrapper.method)) {
			return false;
		}

		// -1 means no argument is passed. A static method starts at 0, so when no parameter
		// matches it still passes index 0 rather than null.
		int paramIndex = -1;
		Type[] argTypes = Type.getArgumentTypes(methodWrapper.method.desc);
		if (ASMUtil.isStatic(methodWrapper.method)) {
			paramIndex = 0;
		}
		if (argTypes != null && argTypes.length > 0) {
			for (int i = 0; i < argTypes.length; i++) {
				if ("[Lcom/mongodb/DBObject;".equals(argTypes[i].getDescriptor())
						|| "Lcom/mongodb/DBObject;".equals(argTypes[i].getDescriptor())
						|| "Lorg/bson/conversions/Bson;".equals(argTypes[i].getDescriptor())
						|| "Ljava/lang/Object;".equals(argTypes[i].getDescriptor())
						|| "Ljava/util/List;".equals(argTypes[i].getDescriptor())) {
					// The stored position is one more than the parameter's ordinal, e.g. an
					// instance method (String, DBObject) matches at i = 1 and stores 2. Only the
					// first match counts because of the break.
					paramIndex = i + 1;
					break;
				}
			}
		}

		final int index = paramIndex;
		final LabelNode startLabel = new LabelNode();
		final LabelNode endLabel = new LabelNode();
		final LocalVariableNode tagVar = ASMUtil.addNewLocalVariable(methodWrapper.method, charVarName(),
				Type.getType(Object.class), startLabel, endLabel);
		ASMUtil.insertBeforeAllReturnInstrument(methodWrapper.method.instructions, new InstructionFactory() {
			public InsnList create() {
				return buildExitCall(tagVar);
			}
		});

		ASMUtil.wrapTryCatchThrowableAndPropagate(methodWrapper.method, byteVarName(), caseVarName(),
				new CatchBlockInstructionFactory() {
					public InsnList create(LocalVariableNode exceptionVar) {
						return buildExceptionCall(exceptionVar.index, tagVar);
					}
				});

		LabelNode marker = new LabelNode();
		ASMUtil.insertBefore(methodWrapper.method.instructions, marker);
		// A non-negative position is passed through ASMUtil.getArgumentIndex to get the slot. -1
		// is passed through unchanged, so buildEnterCall pushes null.
		ASMUtil.insertBefore(methodWrapper.method.instructions, buildEnterCall(wrapper.getClassName(),
				methodWrapper.method, (index >= 0 ? ASMUtil.getArgumentIndex(methodWrapper.method, index) : -1), tagVar));
		ASMUtil.insertBefore(methodWrapper.method.instructions, startLabel);
		methodWrapper.method.instructions.add(endLabel);

		return true;
	}

	private InsnList buildEnterCall(String className, MethodNode method, int index, LocalVariableNode tagVar) {
		InsnList patchCodes = new InsnList();
		// Slot 0 holds the receiver for an instance method but the first parameter for a static
		// one.
		patchCodes.add(ASMUtil.createALOAD(0));
		patchCodes.add(ASMUtil.createPushNode(method.name));
		StringBuilder sb = new StringBuilder();
		sb.append(className);
		sb.append(".");
		sb.append(method.name);
		sb.append(method.desc);
		patchCodes.add(ASMUtil.createPushNode(HashUtil.hash(sb.toString())));
		patchCodes.add(ASMUtil.createPushNode(sb.toString()));
		if (index != -1) {
			patchCodes.add(ASMUtil.createALOAD(index));
		} else {
			patchCodes.add(ASMUtil.createACONST_NULL());
		}
		patchCodes.add(ASMUtil.createINVOKESTATIC(this.className, insertStart, enterDescriptor));
		// The start method's result is stored in the tag local so that the exit and exception
		// calls can load it.
		patchCodes.add(new VarInsnNode(Opcodes.ASTORE, tagVar.index));
		return patchCodes;
	}

	private InsnList buildExitCall(LocalVariableNode tagVar) {
		InsnList patchCodes = new InsnList();
		patchCodes.add(ASMUtil.createALOAD(tagVar.index));
		patchCodes.add(ASMUtil.createINVOKESTATIC(className, insertEnd, exitDescriptor));
		return patchCodes;
	}

	/**
	 * exceptionIndex is the slot of the caught throwable, supplied by the catch-block factory in
	 * patch.
	 */
	private InsnList buildExceptionCall(int exceptionIndex, LocalVariableNode tagVar) {
		InsnList patchCodes = new InsnList();
		patchCodes.add(ASMUtil.createALOAD(tagVar.index));
		patchCodes.add(ASMUtil.createALOAD(exceptionIndex));
		patchCodes.add(ASMUtil.createINVOKESTATIC(className, insertEnd, exceptionDescriptor));
		return patchCodes;
	}
}
