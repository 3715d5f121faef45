/*
 * At method entry, calls a hook with the object and the value of a field that ASMUtil.ensureField
 * supplies on the patched class. The hook runs before the original body, so it sees the field as
 * it was before the method ran.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;

public class ASMJdbcObjectClose extends AbstractPatch {
	private static final String hookDescriptor = "(Ljava/lang/Object;Ljava/lang/Object;)V";
	private final String hookClass;
	private final String hookMethod;
	private final String fieldName;

	private ASMJdbcObjectClose(Builder b) {
		this.hookClass = b.hookClass;
		this.hookMethod = b.hookMethod;
		this.fieldName = b.fieldName;
	}

	public static class Builder implements IBuilder {
		private String hookClass;
		private String hookMethod;
		private String fieldName;

		public Builder(String fieldName, BCI_TYPE type) {
			this.hookClass = type.getClassName();
			this.hookMethod = type.getInsertStart();
			this.fieldName = fieldName;
		}

		public ASMJdbcObjectClose build() {
			return new ASMJdbcObjectClose(this);
		}
	}

	@Override
	public boolean patch(ClassWrapper cw, MethodWrapper mw) {
		if (ASMUtil.checkTargetWithInner(mw.method) == false) {
			return false;
		}
		// ensureField gives back the field named by the Builder, so GETFIELD below has a field to
		// read.
		FieldNode field = ASMUtil.ensureField(cw, fieldName);

		InsnList il = mw.method.instructions;
		// Inserting before the first instruction places the call ahead of all original code.
		il.insertBefore(il.getFirst(), loadFieldAndCall(cw, field));
		return true;
	}

	private InsnList loadFieldAndCall(ClassWrapper cw, FieldNode field) {
		InsnList il = new InsnList();
		// "this" is loaded twice: GETFIELD consumes one copy and the other stays as the hook's
		// first argument, giving hook(this, this.field).
		il.add(ASMUtil.createALOAD(0));
		il.add(ASMUtil.createALOAD(0));
		il.add(ASMUtil.createGETFIELD(ASMUtil.getType(cw), field));
		il.add(ASMUtil.createINVOKESTATIC(hookClass, hookMethod, hookDescriptor));
		return il;
	}
}
