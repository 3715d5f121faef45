/*
 * Weaves a call into PreparedStatement or CallableStatement setter methods, so each bound
 * parameter is handed to the hook class's static set method before the setter body runs. patch
 * checks the method's shape and finds or creates the Object field passed to the hook. It then
 * builds instructions that load this, that field's value, the index or name, and the value.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;

/**
 * PreparedStatement/CallableStatement setXxx(index or name, value, ...): at
 * entry the hook's set(this, this.field, index or name, value) records the
 * bound value. setNull records null.
 */
public class ASMSqlPreparedStatementSet extends AbstractPatch {

	private final String hookClass;
	private final boolean createFieldIfMissing;
	private final String fieldName;

	public ASMSqlPreparedStatementSet(String hookClass, boolean createFieldIfMissing, String fieldName) {
		this.hookClass = hookClass;
		this.createFieldIfMissing = createFieldIfMissing;
		this.fieldName = fieldName;
	}

	@Override
	public boolean patch(ClassWrapper cw, MethodWrapper mw) {
		return instrumentMethod(cw, mw.method);
	}

	private boolean instrumentMethod(ClassWrapper cw, MethodNode method) {
		if (!ASMUtil.checkTargetAndStaticWithInner(method)) return false;
		Type[] args = Type.getArgumentTypes(method.desc);
		// Needs both a key and a value argument. For example, setObject(int, Object) passes, while
		// a method with one argument, or with a first argument that is neither int nor String, is
		// left unpatched.
		if (args.length < 2) return false;
		String keyDesc = args[0].getDescriptor();
		if (!"I".equals(keyDesc) && !"Ljava/lang/String;".equals(keyDesc)) return false;

		FieldNode field;
		if (createFieldIfMissing) {
			field = ASMUtil.ensureField(cw, fieldName);
		} else {
			field = ASMUtil.findField(cw, fieldName, ASMUtil.createPublicObjectField(fieldName));
		}

		// Inserted before the original instructions, so the hook sees the value even if the setter
		// later throws.
		ASMUtil.insertBefore(method.instructions, createHookCall(cw, field, method, args));
		return true;
	}

	private InsnList createHookCall(ClassWrapper cw, FieldNode field, MethodNode method, Type[] args) {
		int[] slots = ASMUtil.getFixedArgumentIndices(method);
		InsnList output = new InsnList();
		output.add(ASMUtil.createALOAD(0));
		output.add(ASMUtil.createALOAD(0));
		output.add(ASMUtil.createGETFIELD(cw, field));
		// slots[1] holds the first argument and slots[2] the second. An int index loads with ILOAD
		// and a String name with ALOAD.
		if (args[0].getSort() == Type.INT) {
			output.add(ASMUtil.createILOAD(slots[1]));
		} else {
			output.add(ASMUtil.createALOAD(slots[1]));
		}

		String valueDesc;
		// setNull pushes null and declares the value as String, whatever its other arguments, so
		// it calls the set form with a String value.
		if (method.name.startsWith("setNull")) {
			output.add(ASMUtil.createACONST_NULL());
			valueDesc = "Ljava/lang/String;";
		} else {
			Type value = args[1];
			switch (value.getSort()) {
			case Type.BOOLEAN:
				output.add(ASMUtil.createILOAD(slots[2]));
				valueDesc = "Z";
				break;
			// byte, char and short load with ILOAD like int and reach the hook widened to I.
			case Type.BYTE:
			case Type.CHAR:
			case Type.SHORT:
			case Type.INT:
				output.add(ASMUtil.createILOAD(slots[2]));
				valueDesc = "I";
				break;
			case Type.FLOAT:
				output.add(ASMUtil.createFLOAD(slots[2]));
				valueDesc = "F";
				break;
			case Type.LONG:
				output.add(ASMUtil.createLLOAD(slots[2]));
				valueDesc = "J";
				break;
			case Type.DOUBLE:
				output.add(ASMUtil.createDLOAD(slots[2]));
				valueDesc = "D";
				break;
			// Only an exact String parameter keeps its descriptor. setDate, setObject and other
			// reference setters all call the Object form.
			default:
				output.add(ASMUtil.createALOAD(slots[2]));
				valueDesc = "Ljava/lang/String;".equals(value.getDescriptor()) ? value.getDescriptor()
						: "Ljava/lang/Object;";
				break;
			}
		}
		// For example, setLong(int, long) yields (Ljava/lang/Object;Ljava/lang/Object;IJ)V,
		// matching the stack of this, field value, index and value.
		output.add(ASMUtil.createINVOKESTATIC(hookClass, "set",
				"(Ljava/lang/Object;Ljava/lang/Object;" + args[0].getDescriptor() + valueDesc + ")V"));
		return output;
	}
}
