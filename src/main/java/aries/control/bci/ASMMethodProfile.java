/*
 * Wraps a method body in enter and exit profiling calls to static methods of a configured class.
 * On entry it pushes a hash of the method's signature and the signature itself, calls the
 * insertStart method, and keeps the returned object in a new local variable. Before every return
 * that object is passed to the insertEnd method. A throwable-catching wrapper passes it, along
 * with the caught exception, to an insertEnd overload before the exception propagates. The Builder
 * copies the tag and the target class and method names from a BCI_TYPE.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.util.HashUtil;

public class ASMMethodProfile extends AbstractPatch {

	/**
	 * Both exit paths call the same insertEnd name, and the descriptors select the normal-exit or
	 * the exception overload.
	 */
	private static final String enterDescriptor = "(ILjava/lang/String;)Ljava/lang/Object;";
	private static final String exceptionDescriptor = "(Ljava/lang/Object;Ljava/lang/Throwable;)V";
	private static final String exitDescriptor = "(Ljava/lang/Object;)V";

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

		public ASMMethodProfile build() {
			return new ASMMethodProfile(this);
		}
	}

	private final String tag;
	private final String className;
	private final String insertStart;
	private final String insertEnd;

	private ASMMethodProfile(Builder builder) {
		this.tag = builder.tag;
		this.className = builder.className;
		this.insertStart = builder.insertStart;
		this.insertEnd = builder.insertEnd;
	}

	/**
	 * The tag keeps the injected local names distinct per patch, e.g. tag "7" gives "_c7_", "_d7_"
	 * and "_f7_".
	 */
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
		return instrumentMethod(wrapper.getClassName(), methodWrapper.method);
	}

	private boolean instrumentMethod(String className, final MethodNode method) {
		if (!ASMUtil.checkTargetWithInner(method)) {
			return false;
		}

		final LabelNode startLabel = new LabelNode();
		final LabelNode endLabel = new LabelNode();
		// The local holding the enter result is scoped from startLabel to endLabel, so both labels
		// must be placed in the instruction list further down.
		final LocalVariableNode tagVar = ASMUtil.addNewLocalVariable(method, charVarName(),
				Type.getType(Object.class), startLabel, endLabel);
		ASMUtil.insertBeforeAllReturnInstrument(method.instructions, new InstructionFactory() {
			public InsnList create() {
				InsnList patchCodes = new InsnList();
				patchCodes.add(ASMUtil.createALOAD(tagVar.index));
				patchCodes.add(ASMUtil.createINVOKESTATIC(ASMMethodProfile.this.className, insertEnd, exitDescriptor));
				return patchCodes;
			}
		});

		ASMUtil.wrapTryCatchThrowableAndPropagate(method, byteVarName(), caseVarName(),
				new CatchBlockInstructionFactory() {
					public InsnList create(LocalVariableNode exceptionVar) {
						InsnList patchCodes = new InsnList();
						patchCodes.add(ASMUtil.createALOAD(tagVar.index));
						patchCodes.add(ASMUtil.createALOAD(exceptionVar.index));
						patchCodes.add(ASMUtil.createINVOKESTATIC(ASMMethodProfile.this.className, insertEnd,
								exceptionDescriptor));
						return patchCodes;
					}
				});

		LabelNode startMarker = new LabelNode();
		ASMUtil.insertBefore(method.instructions, startMarker);
		ASMUtil.insertBefore(method.instructions, buildEnterCall(className, method, tagVar));
		ASMUtil.insertBefore(method.instructions, startLabel);
		// Appending endLabel after every other instruction lets the local's range reach the last
		// instruction of the body.
		method.instructions.add(endLabel);

		return true;
	}

	private InsnList buildEnterCall(String className, MethodNode method, LocalVariableNode tagVar) {
		// The signature key is the class name, a dot, the method name and the descriptor, e.g.
		// Foo, bar and (I)V give "Foo.bar(I)V". It is pushed both as an int hash and as the
		// string.
		StringBuilder sb = new StringBuilder();
		sb.append(className);
		sb.append(".");
		sb.append(method.name);
		sb.append(method.desc);

		InsnList patchCodes = new InsnList();
		patchCodes.add(ASMUtil.createPushNode(HashUtil.hash(sb.toString())));
		patchCodes.add(ASMUtil.createPushNode(sb.toString()));
		patchCodes.add(ASMUtil.createINVOKESTATIC(this.className, insertStart, enterDescriptor));
		patchCodes.add(ASMUtil.createASTORE(tagVar));
		return patchCodes;
	}

}
