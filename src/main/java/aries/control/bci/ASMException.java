/*
 * patch and patch2 do the same work: each skips methods that the target check rejects, and
 * otherwise hands ASMUtil a factory that fills the catch block through createPropagateInsns. The
 * configured method must therefore be static, with a single Throwable parameter and a void return,
 * matching throwableDescriptor.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;

/**
 * Wraps the target method in a try/catch block whose catch statement passes
 * the caught throwable to the configured static method before rethrowing it.
 */
public class ASMException {

    private static final String throwableDescriptor = "(Ljava/lang/Throwable;)V";

    private final String prefix;
    private String targetClass;
    private String targetMethod;

    public ASMException(String prefix, String targetClass, String targetMethod) {
        this.prefix = prefix;
        this.targetClass = targetClass;
        this.targetMethod = targetMethod;
    }

    /**
     * This helper and propagateLocalName give the catch local and the propagate local different
     * names, both built from prefix.
     */
    private String catchLocalName() {
        return "_g" + prefix + "_";
    }

    private String propagateLocalName() {
        return "_f" + prefix + "_";
    }

    public void patch2(MethodNode methodNode) {
        if (!ASMUtil.checkTargetWithInner(methodNode)) {
            return;
        }

        ASMUtil.wrapTryCatchThrowableAndPropagate(methodNode, catchLocalName(), propagateLocalName(),
                new CatchBlockInstructionFactory() {
                    @Override
                    public InsnList create(LocalVariableNode exp2) {
                        return createPropagateInsns(exp2);
                    }
                });
    }

    public void patch(MethodNode methodNode) {
        if (!ASMUtil.checkTargetWithInner(methodNode)) {
            return;
        } else {
            ASMUtil.wrapTryCatchThrowableAndPropagate(methodNode, catchLocalName(), propagateLocalName(),
                    new CatchBlockInstructionFactory() {
                        @Override
                        public InsnList create(LocalVariableNode exp) {
                            return createPropagateInsns(exp);
                        }
                    });
        }
    }

    private InsnList createPropagateInsns(LocalVariableNode exp) {
        InsnList il = new InsnList();

        // Loads the throwable from the local that ASMUtil created for the catch block; the call
        // consumes it and returns nothing, leaving the stack as it was.
        il.add(ASMUtil.createALOAD(exp));
        il.add(ASMUtil.createINVOKESTATIC(targetClass, targetMethod, ASMException.throwableDescriptor));

        return il;
    }

    /**
     * The body is empty, so calling this has no effect.
     */
    static public void turnOff() {
    }
}
