/*
 * Inserts, at the top of a target method, a static hook call that receives a naming string for the
 * method and that string's hash. HookingUtil builds the string from the configured
 * service_append_naming_ntype value, the class name and the method. The hook target comes from the
 * BCI_TYPE given to the Builder.
 */
package aries.control.bci;

import aries.base.config.ConfigCache;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.HookingUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.util.HashUtil;

public class ASMCaptureString extends AbstractPatch {

	private final String ownerClass;
	private final String hookMethod;
	private final String hookDesc;

	@Override
	public boolean patch(ClassWrapper classNode, MethodWrapper mItem) {
		MethodNode methodNode = mItem.method;
		if (!ASMUtil.checkTargetWithInner(methodNode)) {
			return false;
		} 
		InsnList insnList = methodNode.instructions;
		insnList.insertBefore(insnList.getFirst(), buildStringCall(classNode, methodNode));
		return true;
	}

	private ASMCaptureString(Builder builder) {
		this.ownerClass = builder.ownerClass;
		this.hookMethod = builder.hookMethod;
		this.hookDesc = builder.hookDesc;
	}

	private InsnList buildStringCall(ClassWrapper classNode, MethodNode methodNode) {
		// The hash and the pushed string are both derived from str, so they always correspond; the
		// hook descriptor must accept an int followed by a String.
		final String str = HookingUtil.makeNTypeStr(ConfigCache.getValue("service_append_naming_ntype"),
				classNode.getClassName(), methodNode);
		InsnList stringList = new InsnList();
		stringList.add(ASMUtil.createPushNode(HashUtil.hash(str)));
		stringList.add(ASMUtil.createPushNode(str));
		stringList.add(ASMUtil.createINVOKESTATIC(ownerClass, hookMethod, hookDesc));
		return stringList;
	}

	public static class Builder implements IBuilder {
		private final String ownerClass;
		private final String hookMethod;
		private final String hookDesc;

		public Builder(BCI_TYPE bciType) {
			this.ownerClass = bciType.getClassName();
			this.hookMethod = bciType.getInsertStart();
			this.hookDesc = bciType.getInsertStartSignature();
		}

		@Override
		public ASMCaptureString build() {
			return new ASMCaptureString(this);
		}
	}
}
