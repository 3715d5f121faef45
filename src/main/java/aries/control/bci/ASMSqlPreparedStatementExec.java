/*
 * Brackets a statement execution method with hook calls. On entry, an exec hook gets the receiver,
 * a byte code for which execute method this is and the value of a named field. Its Object result
 * is stored in a new local. Before each normal return, a close hook gets that result and null. A
 * catch-all handler around the body passes the result and the caught throwable to the same close
 * hook. The local names carry tagKey, and the field is ensured or looked up as
 * createFieldIfMissing says.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;

public class ASMSqlPreparedStatementExec extends AbstractPatch {
	/**
	 * Receiver, execution kind byte and field value in, with an Object result that is handed to
	 * the close hook.
	 */
	private static final String execCallDescriptor = "(Ljava/lang/Object;BLjava/lang/Object;)Ljava/lang/Object;";
	private static final String throwableDescriptor = "(Ljava/lang/Object;Ljava/lang/Throwable;)V";
	
	private final String tagKey;
	private final String hookClass;
	private final String execHookMethod;
	private final String closeHookMethod;
	private final boolean createFieldIfMissing;
	private final String fieldName;

	public ASMSqlPreparedStatementExec(String tagKey, String hookClass, String execHookMethod,
			String closeHookMethod, boolean createFieldIfMissing, String fieldName) {
		this.tagKey = tagKey;
		this.hookClass = hookClass;
		this.execHookMethod = execHookMethod;
		this.closeHookMethod = closeHookMethod;
		this.createFieldIfMissing = createFieldIfMissing;
		this.fieldName = fieldName;
	}

	/**
	 * Local names are a letter prefix plus tagKey; tagKey "Q" gives "_gQ_".
	 */
	private String catchLocalName() {
		return "_g" + tagKey + "_";
	}

	private String resultLocalName() {
		return "_h" + tagKey + "_";
	}

	private String throwableLocalName() {
		return "_i" + tagKey + "_";
	}

	@Override
	public boolean patch(ClassWrapper cw, MethodWrapper mw) {
		return instrumentMethod(cw, mw.method);
	}

	private boolean instrumentMethod(ClassWrapper cw, MethodNode method) {
		// Methods rejected by checkTargetWithInner are left unchanged, and false is returned.
		if (!ASMUtil.checkTargetWithInner(method)) return false;

		FieldNode field;
		if (createFieldIfMissing) {
			field = ASMUtil.ensureField(cw, fieldName);
		} else {
			field = ASMUtil.findField(cw, fieldName, ASMUtil.createPublicObjectField(fieldName));
		}

		final LabelNode tryLabel = new LabelNode();
		final LabelNode endLabel = new LabelNode();

		// Scoped from tryLabel to endLabel so that both the return hooks and the handler can read
		// it.
		final LocalVariableNode resultLocal = ASMUtil.addNewLocalVariable(method, resultLocalName(), Type.getType(Object.class), tryLabel, endLabel);

		ASMUtil.insertBeforeAllReturnInstrument(method.instructions, new InstructionFactory() {
			public InsnList create() {
				return createNormalExitHook(resultLocal);
			}
		});

		ASMUtil.wrapTryCatchThrowableAndPropagate(method, catchLocalName(), throwableLocalName(),
				new CatchBlockInstructionFactory() {
					public InsnList create(LocalVariableNode thLocal) {
						return createExceptionExitHook(resultLocal, thLocal);
					}
				});

		// Prepending the exec call and then tryLabel puts tryLabel first, so the local's scope
		// starts before the value is stored.
		ASMUtil.insertBefore(method.instructions, createExecCall(cw, method, resultLocal, field));
		ASMUtil.insertBefore(method.instructions, tryLabel);
		// Appended last so the local's scope reaches the end of the body.
		method.instructions.add(endLabel);

		return true;
	}

	private InsnList createExecCall(ClassWrapper cw, MethodNode method, LocalVariableNode resultLocal, FieldNode field) {
		InsnList output = new InsnList();
		output.add(ASMUtil.createALOAD(0));
		// The byte operand matches the B in execCallDescriptor.
		output.add(ASMUtil.createPushNode(execKindCode(method.name)));
		output.add(ASMUtil.createALOAD(0));
		output.add(ASMUtil.createGETFIELD(cw, field));
		output.add(ASMUtil.createINVOKESTATIC(hookClass, execHookMethod, execCallDescriptor));
		output.add(ASMUtil.createASTORE(resultLocal));
		return output;
	}

	/**
	 * "executeQuery" maps to 5, "executeUpdate" to 6, "execute" to 7 and "executeBatch" to 8; any
	 * other name falls back to 7, so "executeLargeUpdate" gives 7.
	 */
	private byte execKindCode(String methodName) {
		if ("execute".equals(methodName)) return 7;
		if ("executeQuery".equals(methodName)) return 5;
		if ("executeUpdate".equals(methodName)) return 6;
		if ("executeBatch".equals(methodName)) return 8;
		return 7;
	}

	private InsnList createNormalExitHook(LocalVariableNode resultLocal) {
		InsnList output = new InsnList();
		output.add(ASMUtil.createALOAD(resultLocal));
		// null in the throwable position separates a normal exit from the handler path below.
		output.add(ASMUtil.createACONST_NULL());
		output.add(ASMUtil.createINVOKESTATIC(hookClass, closeHookMethod, throwableDescriptor));
		return output;
	}

	private InsnList createExceptionExitHook(LocalVariableNode resultLocal, LocalVariableNode throwableLocal) {
		InsnList output = new InsnList();
		output.add(ASMUtil.createALOAD(resultLocal));
		output.add(ASMUtil.createALOAD(throwableLocal));
		output.add(ASMUtil.createINVOKESTATIC(hookClass, closeHookMethod, throwableDescriptor));
		return output;
	}
}
