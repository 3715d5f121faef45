/*
 * Wraps methods that return java.sql.Connection with a start hook at entry and an end hook on
 * every exit, reporting the connection string when the method takes a String argument.
 * patchConnectionMethod checks the return type and locates the first String parameter. It then
 * adds a result local, a Throwable handler, return instrumentation and entry code, in that order.
 * The start hook's result is kept in the local and handed to each end-hook call.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;

public class ASMGetConnection extends AbstractPatch implements Patch {
	/**
	 * The start hook takes two Strings, the connection string or null and a second argument that
	 * is always null, and returns an Object token.
	 */
	private static final String startSignature = "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/Object;";
	/**
	 * The end hook returns a Connection, so before a return its result replaces the connection the
	 * method was about to return.
	 */
	private static final String endSignature = "(Ljava/sql/Connection;Ljava/lang/Object;Ljava/lang/Throwable;)Ljava/sql/Connection;";

	private final String tag;
	private final String hookClass;
	private final String startHook;
	private final String endHook;

	private ASMGetConnection(Builder n) {
		this.tag = n.tag;
		this.hookClass = n.hookClass;
		this.startHook = n.startHook;
		this.endHook = n.endHook;
	}

	public static class Builder implements IBuilder {
		private String tag;
		private String hookClass;
		private String startHook;
		private String endHook;

		public Builder(String tag, BCI_TYPE t) {
			this.tag = tag;
			this.hookClass = t.getClassName();
			this.startHook = t.getInsertStart();
			this.endHook = t.getInsertEnd();
		}

		public ASMGetConnection build() {
			return new ASMGetConnection(this);
		}
	}

	// local variable name
	private String startLabelName() {
		return "_v" + tag + "_";
	}

	private String resultLocalName() {
		return "_w" + tag + "_";
	}

	private String throwableLocalName() {
		return "_z" + tag + "_";
	}

	@Override
	public boolean patch(MethodWrapper mw) {
		return patchConnectionMethod(mw.method);
	}

	private boolean patchConnectionMethod(MethodNode mn) {
		// check return value must be java/sql/Connection
		String returnType = Type.getReturnType(mn.desc).getDescriptor();
		// Only methods whose descriptor returns java.sql.Connection are patched; any other return
		// type yields false.
		if ("Ljava/sql/Connection;".equals(returnType) == false) {
			return false;
		}

		if (ASMUtil.checkTargetWithInner(mn) == false) {
			return false;
		}

		// -1 means no String parameter; the start hook then receives null in place of the
		// connection string.
		int slotPos = -1;
		Type[] argType = Type.getArgumentTypes(mn.desc);
		for (int inx = 0; inx < argType.length; inx++) {
			if ("Ljava/lang/String;".equals(argType[inx].getDescriptor())) {
				// Instance methods shift the position by one, e.g. the first String at argument 0
				// of an instance method gives slotPos 1, while a static method gives 0.
				slotPos = ASMUtil.isStatic(mn) ? inx : inx + 1;
				break;
			}
		}

		// add label
		final LabelNode startLabel = new LabelNode();
		final LabelNode endLabel = new LabelNode();
		final LocalVariableNode resultLocal = ASMUtil.addNewLocalVariable(mn, resultLocalName(),
				Type.getType(Object.class), startLabel, endLabel);

		// add throwable handler instruments
		ASMUtil.wrapTryCatchThrowableAndPropagate(mn, startLabelName(), throwableLocalName(),
				new CatchBlockInstructionFactory() {
					@Override
					public InsnList create(LocalVariableNode throwableLocal) {
						return buildCatchHookInsns(throwableLocal, resultLocal);
					}
				});

		// add return instruments
		ASMUtil.insertBeforeAllReturnInstrument(mn.instructions, new InstructionFactory() {
			@Override
			public InsnList create() {
				return buildEndHookInsns(resultLocal);
			}
		});

		// add enter
		final int connStringIndex = (slotPos >= 0) ? ASMUtil.getArgumentIndex(mn, slotPos) : -1;
		InsnList nl = buildStartHookInsns(resultLocal, startLabel, connStringIndex);
		ASMUtil.insertBefore(mn.instructions, nl);
		ASMUtil.insertBefore(mn.instructions, startLabel);

		mn.instructions.add(endLabel);

		return true;
	}

	private InsnList buildStartHookInsns(LocalVariableNode localResult, LabelNode startLabel, int argInx) {
		InsnList nl = new InsnList();
		// The first String argument is loaded when one exists, or null is pushed instead.
		nl.add(argInx != -1 ? ASMUtil.createALOAD(argInx) : ASMUtil.createACONST_NULL());
		nl.add(ASMUtil.createACONST_NULL());
		nl.add(ASMUtil.createMethodInsn(Opcodes.INVOKESTATIC, this.hookClass, this.startHook, startSignature));
		// The token is stored so the end-hook calls can read it after the body runs.
		nl.add(ASMUtil.createASTORE(localResult));
		return nl;
	}

	private InsnList buildEndHookInsns(LocalVariableNode localResult) {
		InsnList nl = new InsnList();
		// The method's Connection is already on the stack at a return, so with the token and a
		// null throwable it forms the hook's three arguments.
		nl.add(ASMUtil.createALOAD(localResult.index));
		nl.add(ASMUtil.createACONST_NULL());
		nl.add(ASMUtil.createMethodInsn(Opcodes.INVOKESTATIC, this.hookClass, this.endHook, endSignature));

		return nl;
	}

	private InsnList buildCatchHookInsns(LocalVariableNode localEx, LocalVariableNode localResult) {
		InsnList nl = new InsnList();
		// The catch path passes null for the connection, then the token and the caught Throwable.
		nl.add(ASMUtil.createACONST_NULL());
		nl.add(ASMUtil.createALOAD(localResult.index));
		nl.add(ASMUtil.createALOAD(localEx.index));
		nl.add(ASMUtil.createMethodInsn(Opcodes.INVOKESTATIC, this.hookClass, this.endHook, endSignature));
		return nl;
	}
}
