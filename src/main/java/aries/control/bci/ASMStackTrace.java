package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;

/**
 * profile_method_stack_class: at method entry the hook takes the calling
 * stack for the key of the matched entry, the class name, or the class name
 * with the method when the entry names the method (strict).
 */
public class ASMStackTrace extends AbstractPatch implements Patch {
	private final String hookClass;
	private final String hookMethod;
	private final String hookSignature;

	public static class Builder implements IBuilder {
		private String hookClass;
		private String hookMethod;
		private String hookSignature;

		public Builder(BCI_TYPE type) {
			this.hookClass = type.getClassName();
			this.hookMethod = type.getInsertStart();
			this.hookSignature = type.getInsertStartSignature();
		}

		public ASMStackTrace build() {
			return new ASMStackTrace(this);
		}
	}

	private ASMStackTrace(Builder b) {
		this.hookClass = b.hookClass;
		this.hookMethod = b.hookMethod;
		this.hookSignature = b.hookSignature;
	}

	@Override
	public boolean patch(ClassWrapper cw, MethodWrapper mw, boolean strict) {
		if (!ASMUtil.checkTargetWithInner(mw.method)) {
			return false;
		}
		String key = cw.getClassName();
		if (strict) {
			key = key + "." + mw.getNameWithDescription();
		}
		InsnList il = new InsnList();
		il.add(ASMUtil.createPushNode(key));
		il.add(ASMUtil.createINVOKESTATIC(hookClass, hookMethod, hookSignature));
		ASMUtil.insertBefore(mw.method.instructions, il);
		return true;
	}
}
