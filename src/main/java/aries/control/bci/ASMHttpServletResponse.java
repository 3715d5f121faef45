/*
 * Calls a configured hook with the method's first int argument before the method body runs, and
 * patches nothing when there is no int argument.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;

public class ASMHttpServletResponse extends ASMAbstractServiceProfile {
	private final String hookClass;
	private final String hookMethod;
	private final String hookSignature;

	private ASMHttpServletResponse(Builder b) {
		this.hookClass = b.hookClass;
		this.hookMethod = b.hookMethod;
		this.hookSignature = b.hookSignature;
	}

	public static class Builder implements IBuilder {
		private String hookClass;
		private String hookMethod;
		private String hookSignature;

		public Builder(BCI_TYPE type) {
			this.hookClass = type.getClassName();
			this.hookMethod = type.getInsertStart();
			this.hookSignature = type.getInsertStartSignature();
		}

		public ASMHttpServletResponse build() {
			return new ASMHttpServletResponse(this);
		}
	}

	@Override
	public boolean patch(ClassWrapper cw, MethodWrapper mw) {
		// -1 means no int parameter, so nothing is inserted and false tells the caller the method
		// was left unchanged.
		int index = ASMUtil.findFirstArgumentTypes(mw.method, "I");
		if (index == -1) {
			return false;
		}
		InsnList nl = new InsnList();
		nl.add(ASMUtil.createILOAD(index));
		nl.add(ASMUtil.createINVOKESTATIC(hookClass, hookMethod, hookSignature));

		// Inserting after the first instruction node puts the hook call at the head of the body,
		// so the hook sees the argument as passed in.
		mw.method.instructions.insert(mw.method.instructions.getFirst(), nl);
		return true;
	}
}
