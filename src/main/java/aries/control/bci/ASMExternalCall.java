/*
 * Injects a start hook at method entry and an end hook before every return and in a Throwable
 * handler, so each call of the patched method is reported to a configured hook class. The hook
 * class, method names and descriptors come from a BCI_TYPE through the Builder, and the tag makes
 * the added local variable and label names unique per patch. patch() first adds two locals scoped
 * to a start and end label. It then instruments returns and the catch path, then the entry, and
 * finally appends the end label.
 */
package aries.control.bci;

import aries.base.config.ConfigCache;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.HookingUtil;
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

public class ASMExternalCall extends AbstractPatch implements Patch {
	/**
	 * Type of the local that holds the call's Parameter object, which
	 * ASMCommon.pushParameterObject fills at entry.
	 */
	private static final Type parameterType = Type.getType(ASMUtil.toClassDesc("aries.base.Parameter"));

	private final String tag;
	private final String hookClass;
	private final String startHook;
	private final String startHookSignature;
	private final String endHook;
	private final String endHookSignature;

	private ASMExternalCall(Builder b) {
		this.tag = b.tag;
		this.hookClass = b.hookClass;
		this.startHook = b.startHook;
		this.startHookSignature = b.startHookSignature;
		this.endHook = b.endHook;
		this.endHookSignature = b.endHookSignature;
	}

	public static class Builder implements IBuilder {
		private String tag;
		private String hookClass;
		private String startHook;
		private String startHookSignature;
		private String endHook;
		private String endHookSignature;

		public Builder(String tag, BCI_TYPE t) {
			this.tag = tag;
			this.hookClass = t.getClassName();
			this.startHook = t.getInsertStart();
			this.startHookSignature = t.getInsertStartSignature();
			this.endHook = t.getInsertEnd();
			this.endHookSignature = t.getInsertEndSignature();
		}

		public ASMExternalCall build() {
			return new ASMExternalCall(this);
		}
	}

	// local variable name
	private String enterLocalName() {
		return "_b" + tag + "_";
	}

	private String resultLocalName() {
		return "_c" + tag + "_";
	}

	private String startLabelName() {
		return "_d" + tag + "_";
	}

	private String endLabelName() {
		return "_e" + tag + "_";
	}

	private String throwableLocalName() {
		return "_f" + tag + "_";
	}

	@Override
	public boolean patch(ClassWrapper cw, MethodWrapper mw) {
		final MethodNode mn = mw.method;
		// Methods rejected by ASMUtil.checkTargetWithInner stay untouched, and false is returned
		// to the caller.
		if (ASMUtil.checkTargetWithInner(mn) == false) {
			return false;
		}

		// add label
		final LabelNode startLabel = new LabelNode();
		final LabelNode endLabel = new LabelNode();

		// Both locals are scoped from startLabel to endLabel, so the two labels must be placed in
		// the body below for the scope to be valid.
		final LocalVariableNode enterLocal = ASMUtil.addNewLocalVariable(mn, enterLocalName(),
				ASMExternalCall.parameterType, startLabel, endLabel);
		final LocalVariableNode resultLocal = ASMUtil.addNewLocalVariable(mn, resultLocalName(),
				Type.getType(Object.class), startLabel, endLabel);

		// add return instruments
		final Type returnType = Type.getReturnType(mn.desc);
		// Before each return, the stack is built as boxed return value, start-hook result, null
		// throwable, and the end hook is invoked with those three arguments.
		ASMUtil.insertBeforeAllReturnInstrument(mn.instructions, new InstructionFactory() {
			@Override
			public InsnList create() {
				InsnList nl = new InsnList();
				ASMCommon.pushBoxedReturnValue(nl, mn, returnType, null, endLabelName(), startLabel, endLabel);
				nl.add(ASMUtil.createALOAD(resultLocal.index));
				nl.add(ASMUtil.createACONST_NULL());
				nl.add(ASMUtil.createINVOKESTATIC(hookClass, endHook, endHookSignature));
				return nl;
			}
		});

		// add throwable handler instruments
		ASMUtil.wrapTryCatchThrowableAndPropagate(mn, startLabelName(), throwableLocalName(),
				new CatchBlockInstructionFactory() {
					@Override
					public InsnList create(LocalVariableNode throwableLocal) {
						InsnList nl = new InsnList();
						nl.add(ASMUtil.createACONST_NULL());
						nl.add(ASMUtil.createALOAD(resultLocal.index));
						nl.add(ASMUtil.createALOAD(throwableLocal.index));
						nl.add(ASMUtil.createINVOKESTATIC(hookClass, endHook, endHookSignature));
						return nl;
					}
				});

		// Entry code is added only after the return and catch passes have already scanned the
		// body.
		LabelNode lb = new LabelNode();
		ASMUtil.insertBefore(mn.instructions, lb);
		InsnList startInsns = buildStartHookInsns(cw, mn, resultLocal, enterLocal);
		ASMUtil.insertBefore(mn.instructions, startInsns);
		ASMUtil.insertBefore(mn.instructions, startLabel);

		// Appending endLabel closes the scope of the locals added above.
		mn.instructions.add(endLabel);

		return true;
	}

	private InsnList buildStartHookInsns(ClassWrapper cw, MethodNode mn, LocalVariableNode resultLocal,
			LocalVariableNode enterLocal) {
		// The method key is class name, a dot, then name and descriptor, e.g. "Foo.bar(I)V" for a
		// void bar(int) in class Foo.
		StringBuilder sb = new StringBuilder();
		sb.append(cw.getClassName());
		sb.append(".");
		sb.append(mn.name);
		sb.append(mn.desc);
		InsnList nl = new InsnList();
		// Start-hook arguments are pushed in this order: external-call type for the class, key
		// hash, key, then hash and text of the name built from the "profile_externalcall_ntype"
		// setting, then the parameter object.
		nl.add(ASMUtil.createPushNode(ASMCommon.getExternalCallType(cw.getClassName())));
		nl.add(ASMUtil.createPushNode(HashUtil.hash(sb.toString())));
		nl.add(ASMUtil.createPushNode(sb.toString()));
		String val = ConfigCache.getValue("profile_externalcall_ntype");
		String name = HookingUtil.makeNTypeStr(val, cw.getClassName(), mn);
		nl.add(ASMUtil.createPushNode(HashUtil.hash(name)));
		nl.add(ASMUtil.createPushNode(name));
		ASMCommon.pushParameterObject(nl, mn, enterLocal, null);
		nl.add(ASMUtil.createINVOKESTATIC(this.hookClass, this.startHook, this.startHookSignature));
		// The start hook's return is kept in the result local, which every end-hook call loads
		// again.
		nl.add(new VarInsnNode(Opcodes.ASTORE, resultLocal.index));
		return nl;
	}
}
