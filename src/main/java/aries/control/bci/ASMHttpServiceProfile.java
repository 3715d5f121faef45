/*
 * Reports HTTP service calls by invoking a start hook at entry and an end hook before each return
 * and in a Throwable handler. The start hook gets the method key, its hash and the first two
 * locals after "this", and returns an object kept in a new local for the end hooks. When a reject
 * method is configured, the entry code asks it whether to stop. If it answers true, the
 * superclass's emitReturn leaves the method at once, before the original body runs.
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
import aries.org.objectweb.asm.tree.InsnNode;
import aries.org.objectweb.asm.tree.JumpInsnNode;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.org.objectweb.asm.tree.VarInsnNode;
import aries.util.HashUtil;

public class ASMHttpServiceProfile extends ASMAbstractServiceProfile {
	private final String tag;
	private final String hookClass;
	private final String startHook;
	private final String endHook;
	/**
	 * Set only through Builder.rejectMethod; when it stays null, no reject check is emitted.
	 */
	private final String rejectMethod;

	private ASMHttpServiceProfile(Builder b) {
		this.tag = b.tag;
		this.hookClass = b.hookClass;
		this.startHook = b.startHook;
		this.endHook = b.endHook;
		this.rejectMethod = b.rejectMethod;
	}

	public static class Builder implements IBuilder {
		private String tag;
		private String hookClass;
		private String startHook;
		private String endHook;
		private String rejectMethod;

		public Builder(String tag, BCI_TYPE type) {
			this.tag = tag;
			this.hookClass = type.getClassName();
			this.startHook = type.getInsertStart();
			this.endHook = type.getInsertEnd();
		}

		public Builder rejectMethod(String methodName) {
			this.rejectMethod = methodName;
			return this;
		}

		public ASMHttpServiceProfile build() {
			return new ASMHttpServiceProfile(this);
		}
	}

	// local variable name
	private String resultLocalName() {
		return "_c" + tag + "_";
	}

	private String throwableLocalName() {
		return "_d" + tag + "_";
	}

	private String endLabelName() {
		return "_f" + tag + "_";
	}

	@Override
	public boolean patch(ClassWrapper cw, MethodWrapper mw) {
		final MethodNode mn = mw.method;

		if (ASMUtil.checkTargetWithInner(mn) == false) {
			return false;
		}

		// add label
		final LabelNode startLabel = new LabelNode();
		final LabelNode endLabel = new LabelNode();
		final LocalVariableNode resultLocal = ASMUtil.addNewLocalVariable(mn, resultLocalName(),
				Type.getType(Object.class), startLabel, endLabel);

		// add return instruments
		ASMUtil.insertBeforeAllReturnInstrument(mn.instructions, new InstructionFactory() {
			@Override
			public InsnList create() {
				InsnList nl = new InsnList();
				nl.add(ASMUtil.createALOAD(resultLocal.index));
				nl.add(ASMUtil.createACONST_NULL());
				// The end hook returns void, so the method's own return value stays on the stack
				// untouched.
				nl.add(ASMUtil.createINVOKESTATIC(hookClass, endHook, "(Ljava/lang/Object;Ljava/lang/Throwable;)V"));
				return nl;
			}
		});
		ASMUtil.wrapTryCatchThrowableAndPropagate(mw.method, throwableLocalName(), endLabelName(),
				new CatchBlockInstructionFactory() {
					@Override
					public InsnList create(LocalVariableNode throwableLocal) {
						InsnList nl = new InsnList();
						nl.add(ASMUtil.createALOAD(resultLocal.index));
						nl.add(ASMUtil.createALOAD(throwableLocal.index));
						nl.add(ASMUtil.createINVOKESTATIC(hookClass, endHook, "(Ljava/lang/Object;Ljava/lang/Throwable;)V"));
						return nl;
					}
				});

		// buildStartHookInstruction
		LabelNode lb = new LabelNode();
		ASMUtil.insertBefore(mn.instructions, lb);
		// The return type is passed so emitReturn can produce a return that fits the method's
		// descriptor.
		InsnList enterHookInsn = buildStartHookInsns(cw, mn, resultLocal, lb, Type.getReturnType(mn.desc));
		ASMUtil.insertBefore(mn.instructions, enterHookInsn);
		ASMUtil.insertBefore(mn.instructions, startLabel);

		mn.instructions.add(endLabel);

		return true;
	}

	private InsnList buildStartHookInsns(ClassWrapper cw, MethodNode mn, LocalVariableNode resultLocal,
			LabelNode skipLabel, Type returnType) {
		InsnList nl = new InsnList();

		// Only instance methods call the start hook; its arguments are the key hash, the key
		// "Class.nameDesc", and locals 1 and 2.
		if (ASMUtil.isStatic(mn) == false) {
			StringBuilder sb = new StringBuilder();
			sb.append(cw.getClassName());
			sb.append(".");
			sb.append(mn.name);
			sb.append(mn.desc);
			nl.add(ASMUtil.createPushNode(HashUtil.hash(sb.toString())));
			nl.add(ASMUtil.createPushNode(sb.toString()));
			// In an instance method, locals 1 and 2 hold the first two parameters when both are
			// single-slot values.
			nl.add(ASMUtil.createALOAD(1));
			nl.add(ASMUtil.createALOAD(2));
			nl.add(ASMUtil.createINVOKESTATIC(this.hookClass, this.startHook,
					"(ILjava/lang/String;Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"));
		}
		nl.add(new VarInsnNode(Opcodes.ASTORE, resultLocal.index));

		// The reject method gets the start-hook result; a false answer (0) equals ICONST_0 and
		// jumps to skipLabel to run the method normally, while true falls through to the early
		// return.
		if (rejectMethod != null) {
			nl.add(ASMUtil.createALOAD(resultLocal.index));
			nl.add(ASMUtil.createINVOKESTATIC(this.hookClass, rejectMethod, "(Ljava/lang/Object;)Z"));
			nl.add(new InsnNode(Opcodes.ICONST_0));
			nl.add(new JumpInsnNode(Opcodes.IF_ICMPEQ, skipLabel));
			
			super.emitReturn(nl, returnType, resultLocal.index, this.hookClass);
		}
		return nl;
	}
}
