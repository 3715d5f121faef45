/*
 * Appends a new public transient field with the given name and type to a class being rewritten,
 * building the field node through ASMUtil.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;

public class ASMAddField {
	public void addField(ClassWrapper cw, String fieldName, Type ftype) {
		addFieldNode(cw, fieldName, Opcodes.ACC_PUBLIC | Opcodes.ACC_TRANSIENT, ftype);
	}

	private void addFieldNode(ClassWrapper cw, String fieldName, int access, Type ftype) {
		cw.fields.add(ASMUtil.createField(access, ftype, fieldName));
	}
}
