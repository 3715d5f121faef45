/*
 * Before each return of a method, calls a static hook with the receiver, the value of a named
 * field and one chosen argument. The chosen argument is the first one whose type descriptor equals
 * argTypeDescriptor, or String when that is null. When argTypeDescriptor is set, the constant
 * argValue is also passed. No change is made and false is returned when no argument matches.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;

public class ASMSqlPreparedStatementOpen extends AbstractPatch {
	private static final String openHookDescriptor = "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;)V";
	private static final String openHookArgDescriptor = "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;)V";
	
	private final String hookClass;
	private final String hookMethod;
	private final boolean createFieldIfMissing;
	private final String fieldName;
	private final String argTypeDescriptor;
	private final String argValue;

	public ASMSqlPreparedStatementOpen(String hookClass, String hookMethod, boolean createFieldIfMissing,
			String fieldName, String argTypeDescriptor, String argValue) {
		this.hookClass = hookClass;
		this.hookMethod = hookMethod;
		this.createFieldIfMissing = createFieldIfMissing;
		this.fieldName = fieldName;
		this.argTypeDescriptor = argTypeDescriptor;
		this.argValue = argValue;
	}

	@Override
	public boolean patch(ClassWrapper cw, MethodWrapper mw) {
		return instrumentMethod(cw, mw.method);
	}

	private boolean instrumentMethod(final ClassWrapper cw, MethodNode method) {
		if (!ASMUtil.checkTargetWithInner(method)) return false;
		
		// When argTypeDescriptor is null, the first String argument is chosen.
		String desc = argTypeDescriptor != null ? argTypeDescriptor : "Ljava/lang/String;";
		int targetIdx = 0;
		Type[] args = Type.getArgumentTypes(method.desc);
		// targetIdx is the 1-based position of the first match, with 0 meaning none; for
		// descriptor (ILjava/lang/String;)V the match is at i=1, giving targetIdx 2.
		for (int i=0;i<args.length;i++) {
			if (desc.equals(args[i].getDescriptor())) {
				targetIdx = i + 1;
				break;
			}
		}
		if (targetIdx == 0) return false;

		final FieldNode field;
		if (createFieldIfMissing) {
			field = ASMUtil.ensureField(cw, fieldName);
		} else {
			field = ASMUtil.findField(cw, fieldName, ASMUtil.createPublicObjectField(fieldName));
		}
		
		// An argument's position and its local slot differ once a two-slot long or double comes
		// before it, so the slot is read from this array by the 1-based position.
		int[] localIndexMap = ASMUtil.getFixedArgumentIndices(method);

		// Resolved once here so each return site's factory call reuses the same slot.
		final int targetLocalIndex = localIndexMap[targetIdx];
		ASMUtil.insertBeforeAllReturnInstrument(method.instructions, new InstructionFactory() {
			public InsnList create() {
				return createOpenCall(cw, field, targetLocalIndex);
			}
		});

		return true;
	}

	private InsnList createOpenCall(ClassWrapper cw, FieldNode field, int targetLocalIndex) {
		InsnList output = new InsnList();
		
		output.add(ASMUtil.createALOAD(0));
		output.add(ASMUtil.createALOAD(0));

		output.add(ASMUtil.createGETFIELD(cw, field));
		output.add(ASMUtil.createALOAD(targetLocalIndex));
		// Without argTypeDescriptor, the chosen argument is passed as a String; otherwise it is
		// passed as an Object, followed by argValue.
		if (argTypeDescriptor == null) {
			output.add(ASMUtil.createINVOKESTATIC(hookClass, hookMethod, openHookDescriptor));
		} else {
			output.add(ASMUtil.createPushNode(argValue));
			output.add(ASMUtil.createINVOKESTATIC(hookClass, hookMethod, openHookArgDescriptor));
		}
		return output;
	}
}
