/*
 * Generates the bytecode tail that makes an instrumented method return a value read from a local
 * variable, converted to the method's declared return type. emitReturn is the entry point: it
 * handles void itself and otherwise dispatches on the ASM type sort to one emitter per kind. Each
 * non-void emitter loads the same local slot and passes it to a static helper on the given aspect
 * class. It then narrows or widens the helper's result and appends the matching typed return
 * opcode. The caller must therefore have stored a reference in that slot beforehand.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.tree.InsnList;

abstract class ASMAbstractServiceProfile extends AbstractPatch {
	/**
	 * JVM method descriptors for static calls into aspect classes; each must match both the values
	 * the generated code pushes and the helper's real signature, or the rewritten class fails
	 * verification.
	 */
	static final String DESC_OBJ_INT_STR_INT_STR_PARAM = "(ILjava/lang/String;ILjava/lang/String;Laries/base/Parameter;)Ljava/lang/Object;";
	static final String DESC_OBJ_INT_STR_PARAM = "(ILjava/lang/String;Laries/base/Parameter;)Ljava/lang/Object;";
	static final String DESC_VOID_OBJ_OBJ_THROWABLE = "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Throwable;)V";
	static final String DESC_BOOL_OBJ = "(Ljava/lang/Object;)Z";
	static final String DESC_OBJ_INT_STR_OBJ_OBJ = "(ILjava/lang/String;Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;";
	static final String DESC_VOID_OBJ_THROWABLE = "(Ljava/lang/Object;Ljava/lang/Throwable;)V";
	private static final String DESC_INT_OBJ = "(Ljava/lang/Object;)I";

	/**
	 * A void method gets a bare RETURN and never reads revLvIdx; any other return type reads
	 * revLvIdx, which must hold an object reference.
	 */
	void emitReturn(InsnList insnList, Type returnType, int revLvIdx, String aspectClassName) {
		if (returnType == Type.VOID_TYPE) {
			insnList.add(ASMUtil.createRETURN());
			return;
		}
		emitReturnBySort(insnList, returnType, revLvIdx, aspectClassName);
	}

	private void emitReturnBySort(InsnList insnList, Type returnType, int revLvIdx, String aspectClassName) {
		// Arrays and objects share one path; any sort not listed falls through to a null return.
		switch (returnType.getSort()) {
		case Type.BOOLEAN:
			emitBooleanReturn(insnList, revLvIdx, aspectClassName);
			break;
		case Type.CHAR:
			emitCharReturn(insnList, revLvIdx, aspectClassName);
			break;
		case Type.BYTE:
			emitByteReturn(insnList, revLvIdx, aspectClassName);
			break;
		case Type.SHORT:
			emitShortReturn(insnList, revLvIdx, aspectClassName);
			break;
		case Type.INT:
			emitIntReturn(insnList, revLvIdx, aspectClassName);
			break;
		case Type.FLOAT:
			emitFloatReturn(insnList, revLvIdx, aspectClassName);
			break;
		case Type.LONG:
			emitLongReturn(insnList, revLvIdx, aspectClassName);
			break;
		case Type.DOUBLE:
			emitDoubleReturn(insnList, revLvIdx, aspectClassName);
			break;
		case Type.ARRAY:
			emitObjectReturn(insnList, returnType, revLvIdx, aspectClassName);
			break;
		case Type.OBJECT:
			emitObjectReturn(insnList, returnType, revLvIdx, aspectClassName);
			break;
		default:
			emitNullReturn(insnList);
			break;
		}
	}

	/**
	 * The helper's boolean result is an int on the JVM stack, so IRETURN returns it directly.
	 */
	private void emitBooleanReturn(InsnList insnList, int revLvIdx, String aspectClassName) {
		insnList.add(ASMUtil.createALOAD(revLvIdx));
		insnList.add(ASMUtil.createINVOKESTATIC(aspectClassName, "rboolean", DESC_BOOL_OBJ));
		insnList.add(ASMUtil.createIRETURN());
	}

	/**
	 * rint yields an int, and I2C keeps its low 16 bits, so 65537 becomes char 1; the byte and
	 * short emitters below narrow the same way with I2B and I2S, turning 300 into byte 44.
	 */
	private void emitCharReturn(InsnList insnList, int revLvIdx, String aspectClassName) {
		insnList.add(ASMUtil.createALOAD(revLvIdx));
		insnList.add(ASMUtil.createINVOKESTATIC(aspectClassName, "rint", DESC_INT_OBJ));
		insnList.add(ASMUtil.createI2C());
		insnList.add(ASMUtil.createIRETURN());
	}

	private void emitByteReturn(InsnList insnList, int revLvIdx, String aspectClassName) {
		insnList.add(ASMUtil.createALOAD(revLvIdx));
		insnList.add(ASMUtil.createINVOKESTATIC(aspectClassName, "rint", DESC_INT_OBJ));
		insnList.add(ASMUtil.createI2B());
		insnList.add(ASMUtil.createIRETURN());
	}

	private void emitShortReturn(InsnList insnList, int revLvIdx, String aspectClassName) {
		insnList.add(ASMUtil.createALOAD(revLvIdx));
		insnList.add(ASMUtil.createINVOKESTATIC(aspectClassName, "rint", DESC_INT_OBJ));
		insnList.add(ASMUtil.createI2S());
		insnList.add(ASMUtil.createIRETURN());
	}

	private void emitIntReturn(InsnList insnList, int revLvIdx, String aspectClassName) {
		insnList.add(ASMUtil.createALOAD(revLvIdx));
		insnList.add(ASMUtil.createINVOKESTATIC(aspectClassName, "rint", DESC_INT_OBJ));
		insnList.add(ASMUtil.createIRETURN());
	}

	/**
	 * Float, long and double results all come from the int helper and are then widened, so a
	 * helper result of 7 is returned as 7.0f, 7L or 7.0.
	 */
	private void emitFloatReturn(InsnList insnList, int revLvIdx, String aspectClassName) {
		insnList.add(ASMUtil.createALOAD(revLvIdx));
		insnList.add(ASMUtil.createINVOKESTATIC(aspectClassName, "rint", DESC_INT_OBJ));
		insnList.add(ASMUtil.createI2F());
		insnList.add(ASMUtil.createFRETURN());
	}

	private void emitLongReturn(InsnList insnList, int revLvIdx, String aspectClassName) {
		insnList.add(ASMUtil.createALOAD(revLvIdx));
		insnList.add(ASMUtil.createINVOKESTATIC(aspectClassName, "rint", DESC_INT_OBJ));
		insnList.add(ASMUtil.createI2L());
		insnList.add(ASMUtil.createLRETURN());
	}

	private void emitDoubleReturn(InsnList insnList, int revLvIdx, String aspectClassName) {
		insnList.add(ASMUtil.createALOAD(revLvIdx));
		insnList.add(ASMUtil.createINVOKESTATIC(aspectClassName, "rint", DESC_INT_OBJ));
		insnList.add(ASMUtil.createI2D());
		insnList.add(ASMUtil.createDRETURN());
	}

	/**
	 * CHECKCAST to the declared return type lets the verifier accept ARETURN; if the helper
	 * returns an object of another type, the cast throws ClassCastException at run time.
	 */
	private void emitObjectReturn(InsnList insnList, Type returnType, int revLvIdx, String aspectClassName) {
		insnList.add(ASMUtil.createALOAD(revLvIdx));
		insnList.add(ASMUtil.createINVOKESTATIC(aspectClassName, "rObject", "(Ljava/lang/Object;)Ljava/lang/Object;"));
		insnList.add(ASMUtil.createCHECKCAST(returnType));
		insnList.add(ASMUtil.createARETURN());
	}

	/**
	 * Pushes null and returns it without reading any local.
	 */
	private void emitNullReturn(InsnList insnList) {
		insnList.add(ASMUtil.createACONST_NULL());
		insnList.add(ASMUtil.createARETURN());
	}
}
