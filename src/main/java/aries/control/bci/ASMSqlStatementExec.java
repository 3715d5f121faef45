/*
 * Instruments a statement's execute method so that a static start hook runs first with this, a
 * kind code and the SQL string, and a static end hook runs at every exit with the start hook's
 * result. That result sits in a new local read by two exit paths: the code placed before each
 * return passes null as the Throwable, and the catch block built by
 * wrapTryCatchThrowableAndPropagate passes the caught Throwable. The start call and its scope
 * label go in at the top last, after the exit code is in place.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;

/**
 * Statement.execute*(String sql, ...): the start hook gets the statement, the
 * kind of execution and the SQL text; the end hook gets the start hook's
 * result on return (null) and on throw (the Throwable, rethrown).
 */
public class ASMSqlStatementExec extends AbstractPatch {
	/**
	 * Start hook shape: it takes the statement, a byte kind code and the SQL, and returns the
	 * Object kept for the end hook.
	 */
	private static final String execCallDescriptor = "(Ljava/lang/Object;BLjava/lang/String;)Ljava/lang/Object;";
	/**
	 * The end hook returns void, so the intercepted method's own return value stays on top of the
	 * stack for the return that follows.
	 */
	private static final String throwableDescriptor = "(Ljava/lang/Object;Ljava/lang/Throwable;)V";

	private final String tagKey;
	private final String hookClass;
	private final String execHookMethod;
	private final String closeHookMethod;

	public ASMSqlStatementExec(String tagKey, String hookClass, String execHookMethod, String closeHookMethod) {
		this.tagKey = tagKey;
		this.hookClass = hookClass;
		this.execHookMethod = execHookMethod;
		this.closeHookMethod = closeHookMethod;
	}

	private String catchLocalName() {
		// Passed to the wrapper as the Throwable local's name; tagKey in each name keeps locals of
		// patches with different keys apart.
		return "_g" + tagKey + "_";
	}

	private String resultLocalName() {
		return "_h" + tagKey + "_";
	}

	private String throwableLocalName() {
		// Passed to the wrapper as its aux local name, not as the Throwable local.
		return "_i" + tagKey + "_";
	}

	@Override
	public boolean patch(MethodWrapper mw) {
		return instrumentMethod(mw.method);
	}

	private boolean instrumentMethod(MethodNode method) {
		// Static and code-less methods are refused, because both hooks load slot 0 as this.
		if (!ASMUtil.checkTargetAndStaticWithInner(method)) return false;
		final int sqlIndex = ASMUtil.findFirstArgumentTypes(method, "Ljava/lang/String;");
		// Without a String parameter there is no SQL to report, so the method is left unchanged
		// and false is returned.
		if (sqlIndex < 0) return false;

		final LabelNode tryLabel = new LabelNode();
		final LabelNode endLabel = new LabelNode();

		final LocalVariableNode resultLocal = ASMUtil.addNewLocalVariable(method, resultLocalName(),
				Type.getType(Object.class), tryLabel, endLabel);

		ASMUtil.insertBeforeAllReturnInstrument(method.instructions, new InstructionFactory() {
			public InsnList create() {
				return createExitHook(resultLocal, null);
			}
		});

		ASMUtil.wrapTryCatchThrowableAndPropagate(method, catchLocalName(), throwableLocalName(),
				new CatchBlockInstructionFactory() {
					public InsnList create(LocalVariableNode thLocal) {
						return createExitHook(resultLocal, thLocal);
					}
				});

		// InsnList.insert prepends, so the label inserted next lands in front of the start call,
		// giving tryLabel, start call, original body, then endLabel appended at the end.
		ASMUtil.insertBefore(method.instructions, createExecCall(method, resultLocal, sqlIndex));
		ASMUtil.insertBefore(method.instructions, tryLabel);
		method.instructions.add(endLabel);

		return true;
	}

	private InsnList createExecCall(MethodNode method, LocalVariableNode resultLocal, int sqlIndex) {
		InsnList output = new InsnList();
		output.add(ASMUtil.createALOAD(0));
		// The byte code is widened to int and pushed by createPushNode: 5 becomes ICONST_5, while
		// 7 and 8 become BIPUSH.
		output.add(ASMUtil.createPushNode(execKindCode(method.name)));
		output.add(ASMUtil.createALOAD(sqlIndex));
		output.add(ASMUtil.createINVOKESTATIC(hookClass, execHookMethod, execCallDescriptor));
		output.add(ASMUtil.createASTORE(resultLocal));
		return output;
	}

	private byte execKindCode(String methodName) {
		if ("execute".equals(methodName)) return 7;
		if ("executeQuery".equals(methodName)) return 5;
		if ("executeUpdate".equals(methodName)) return 6;
		if ("executeBatch".equals(methodName)) return 8;
		// Any other method name gets the same code as execute.
		return 7;
	}

	private InsnList createExitHook(LocalVariableNode resultLocal, LocalVariableNode throwableLocal) {
		InsnList output = new InsnList();
		// Two references are pushed above any return value, and the void call consumes both.
		output.add(ASMUtil.createALOAD(resultLocal));
		if (throwableLocal == null) {
			output.add(ASMUtil.createACONST_NULL());
		} else {
			output.add(ASMUtil.createALOAD(throwableLocal));
		}
		output.add(ASMUtil.createINVOKESTATIC(hookClass, closeHookMethod, throwableDescriptor));
		return output;
	}
}
