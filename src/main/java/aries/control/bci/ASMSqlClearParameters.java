/*
 * Injects a call at the start of a method that passes the receiver and the value of a named field
 * on it to a static hook with (Object,Object)V. The field is either ensured on the class or looked
 * up with a public Object field as fallback, depending on createFieldIfMissing.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;

public class ASMSqlClearParameters extends AbstractPatch {
	private static final String callbackDescriptor = "(Ljava/lang/Object;Ljava/lang/Object;)V";
	
	private final String hookClass;
	private final String hookMethod;
	private final boolean createFieldIfMissing;
	private final String fieldName;

	public ASMSqlClearParameters(String hookClass, String hookMethod, boolean createFieldIfMissing, String fieldName) {
		this.hookClass = hookClass;
		this.hookMethod = hookMethod;
		this.createFieldIfMissing = createFieldIfMissing;
		this.fieldName = fieldName;
	}

	@Override
	public boolean patch(ClassWrapper cw, MethodWrapper mw) {
		return instrumentMethod(cw, mw.method);
	}

	private boolean instrumentMethod(ClassWrapper cw, MethodNode method) {
		// Methods rejected by checkTargetAndStaticWithInner are left unchanged, and false is
		// returned.
		if (!ASMUtil.checkTargetAndStaticWithInner(method)) return false;

		FieldNode field;
		if (createFieldIfMissing) {
			field = ASMUtil.ensureField(cw, fieldName);
		} else {
			field = ASMUtil.findField(cw, fieldName, ASMUtil.createPublicObjectField(fieldName));
		}

		InsnList instructions = method.instructions;
		// Placed before the first instruction so the hook runs before any of the method's own
		// code.
		instructions.insertBefore(instructions.getFirst(), createHookCall(cw, field));

		return true;
	}

	private InsnList createHookCall(ClassWrapper cw, FieldNode field) {
		InsnList output = new InsnList();
		// The receiver is loaded twice: one copy is the hook's first argument and the other is
		// consumed by GETFIELD to read the field.
		output.add(ASMUtil.createALOAD(0));
		output.add(ASMUtil.createALOAD(0));
		output.add(ASMUtil.createGETFIELD(cw, field));
		output.add(ASMUtil.createINVOKESTATIC(hookClass, hookMethod, callbackDescriptor));
		return output;
	}
}
