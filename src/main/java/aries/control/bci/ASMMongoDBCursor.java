/*
 * Reports cursor lifecycle events of a MongoDB cursor class to ProfileMongoDB. patch makes sure
 * the class has the field named by fieldName. For each qualifying method it then inserts, before
 * every return, a static call that receives this and that field's value. The method name picks the
 * hook: constructors, hasNext, next and close each map to one, and any other method gets an empty
 * list, so nothing is inserted there.
 */
package aries.control.bci;

import aries.base.profile.ProfileMongoDB;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;

import java.util.List;

public class ASMMongoDBCursor extends AbstractPatch {
	private String fieldName;

	public static class Builder implements IBuilder {
		String fieldName;

		public Builder(String fieldName, BCI_TYPE type) {
			this.fieldName = fieldName;
		}

		@Override
		public ASMMongoDBCursor build() {
			return new ASMMongoDBCursor(this);
		}
	}

	private ASMMongoDBCursor(Builder builder) {
		this.fieldName = builder.fieldName;
	}

	@Override
	public boolean patch(final ClassWrapper cWrapper) {
		List<MethodWrapper> methodWrappers = cWrapper.methodWrappers;
		// The same FieldNode is shared by the inserted code of all methods.
		final FieldNode fn = ASMUtil.ensureField(cWrapper, fieldName);
		for (MethodWrapper mWrapper : methodWrappers) {
			instrumentMethod(cWrapper, fn, mWrapper);
		}
		return true;
	}

	private void instrumentMethod(final ClassWrapper cWrapper, final FieldNode fn, final MethodWrapper mWrapper) {
		if (ASMUtil.checkTargetWithInner(mWrapper.method)) {
			final String methodName = mWrapper.method.name;
			ASMUtil.insertBeforeAllReturnInstrument(mWrapper.method.instructions, new InstructionFactory() {
				@Override
				public InsnList create() {
					InsnList il = new InsnList();
					String method = null;
					String signature = "(Ljava/lang/Object;Ljava/lang/Object;)V";
					if (methodName.equals("<init>")) {
						method = "cursorOpen";
					} else if (methodName.equals("hasNext")) {
						method = "cursorHasNext";
						// This hook also consumes the boolean about to be returned and returns one
						// in its place. For hasNext returning true the stack goes [true] -> [true,
						// this, field] -> [hook result]. The void hooks leave the original return
						// value untouched beneath their own arguments.
						signature = "(ZLjava/lang/Object;Ljava/lang/Object;)Z";
					} else if (methodName.equals("next")) {
						method = "cursorNext";
					} else if (methodName.equals("close")) {
						method = "cursorClose";
					}
					if (method != null) {
						il = createCursorCall(cWrapper, mWrapper, fn, ProfileMongoDB.class.getName(), method, signature);
					}
					return il;
				}
			});
		}
	}

	private InsnList createCursorCall(ClassWrapper cWrapper, MethodWrapper mWrapper, FieldNode fn,
	                                  String className, String methodName, String signature) {
		InsnList il = new InsnList();
		// first add the this pointer
		il.add(ASMUtil.createALOAD(0));
		// now add the this pointer and grab the field value
		il.add(ASMUtil.createALOAD(0));
		// GETFIELD on this reads the cursor field, so each hook sees the field's value at the
		// moment the method returns.
		il.add(ASMUtil.createGETFIELD(ASMUtil.getType(cWrapper), fn));
		il.add(ASMUtil.createINVOKESTATIC(className, methodName, signature));
		return il;
	}
}
