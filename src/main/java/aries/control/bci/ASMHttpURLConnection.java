/*
 * Passes the receiving object to a configured hook at the start of each instance method it
 * patches. Static methods are skipped because they have no receiver in local 0.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;

public class ASMHttpURLConnection extends AbstractPatch implements Patch {
	private final String hookClass;
	private final String hookMethod;
	private final String hookSignature;

	private ASMHttpURLConnection(Builder b) {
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

		public ASMHttpURLConnection build() {
			return new ASMHttpURLConnection(this);
		}
	}

	@Override
	public boolean patch(ClassWrapper cw, MethodWrapper mw) {
		// static method skip
		if (ASMUtil.checkTargetAndStaticWithInner(mw.method) == false) {
			return false;
		}

		// A new label goes in ahead of the hook call.
		LabelNode lb = new LabelNode();
		ASMUtil.insertBefore(mw.method.instructions, lb);
		InsnList nl = loadThisAndCall();
		ASMUtil.insertBefore(mw.method.instructions, nl);
		return true;
	}

	private InsnList loadThisAndCall() {
		InsnList nl = new InsnList();
		// Local 0 is the receiver and the hook's only argument.
		nl.add(ASMUtil.createALOAD(0));
		nl.add(ASMUtil.createINVOKESTATIC(this.hookClass, this.hookMethod, this.hookSignature));
		return nl;
	}
}
