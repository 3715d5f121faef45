/*
 * A code-size-evaluating method visitor that keeps its delegate both as a visitor and as a
 * MethodNode, so callers can reach the node being built.
 */
package aries.org.objectweb.asm.extend;

import aries.org.objectweb.asm.MethodVisitor;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.commons.CodeSizeEvaluator;
import aries.org.objectweb.asm.tree.MethodNode;

public class MethodWrapper extends CodeSizeEvaluator {

	public MethodVisitor mvWrapper = null;

	public MethodNode method = null;

	public MethodWrapper(MethodVisitor mvWrapper2) {
		this(Opcodes.ASM9, mvWrapper2);
	}

	protected MethodWrapper(final int api, final MethodVisitor mvWrapper2) {
		super(api, mvWrapper2);
		mvWrapper = mvWrapper2;
		// The delegate must be a MethodNode, or this cast throws ClassCastException.
		method = (MethodNode) mvWrapper2;
	}

	public String getNameWithDescription() {
		return method.name + method.desc;
	}
}
