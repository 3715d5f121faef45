/*
 * Brackets each accepted method with a start call and an end call on a configured class. At entry,
 * the receiver and arguments are packed into a Parameter and passed to the start method, and
 * whatever it returns is kept in an Object local. Each normal return calls the end method with the
 * boxed return value, that kept object and null. A Throwable leaving the body calls it with null,
 * the kept object and the throwable before it propagates. Local variable names are built from a
 * per-patch prefix.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.org.objectweb.asm.tree.VarInsnNode;

public class ASMDeployWar extends AbstractPatch implements Patch {

    /**
     * Descriptor form of the Parameter class, used as the declared type of the local that holds
     * the packed arguments.
     */
    private static final Type parameterType = Type.getType(ASMUtil.toClassDesc(ASMCommon.parameterClassName));

    private final String prefix;

    private final String targetClass;
    private final String startMethod;
    private final String startSignature;
    private final String endMethod;
    private final String endSignature;

    public static class Builder implements IBuilder {
        private String prefix;

        private String className;
        private String startMethod;
        private String startSignature;
        private String endMethod;
        private String endSignature;

        public Builder(String prefix, BCI_TYPE proxytype) {
            this.prefix = prefix;

            className = proxytype.getClassName();
            startMethod = proxytype.getInsertStart();
            startSignature = proxytype.getInsertStartSignature();
            endMethod = proxytype.getInsertEnd();
            endSignature = proxytype.getInsertEndSignature();
        }

        @Override
        public ASMDeployWar build() {
            return new ASMDeployWar(this);
        }
    }

    private ASMDeployWar(Builder builder) {
        this.prefix = builder.prefix;
        this.targetClass = builder.className;
        this.startMethod = builder.startMethod;
        this.startSignature = builder.startSignature;
        this.endMethod = builder.endMethod;
        this.endSignature = builder.endSignature;
    }

    /**
     * Each name helper pairs a distinct letter with prefix, so the locals added to one method get
     * different names.
     */
    private String paramsLocalName() {
        return "_b" + prefix + "_";
    }

    private String resultLocalName() {
        return "_c" + prefix + "_";
    }

    private String exceptionLocalName() {
        return "_d" + prefix + "_";
    }

    private String paramOrderName() {
        return "_e" + prefix + "_";
    }

    private String exceptionEndName() {
        return "_f" + prefix + "_";
    }

    @Override
    public boolean patch(ClassWrapper classWrapper, MethodWrapper methodWrapper) {

        return instrumentMethod(methodWrapper);
    }

    private boolean instrumentMethod(MethodWrapper methodWrapper) {
        final MethodNode methodNode = methodWrapper.method;
        if (!ASMUtil.checkTargetWithInner(methodNode)) {
            return false;
        }

        final LabelNode start = new LabelNode();
        final LabelNode end = new LabelNode();

        // Both locals span the start and end labels, which are placed around the whole method at
        // the end of instrumentMethod.
        final LocalVariableNode param = ASMUtil.addNewLocalVariable(methodNode, paramsLocalName(), parameterType, start,
                end);
        final LocalVariableNode ret = ASMUtil.addNewLocalVariable(methodNode, resultLocalName(),
                Type.getType(Object.class), start, end);

        final Type retType = Type.getReturnType(methodNode.desc);

        ASMUtil.insertBeforeAllReturnInstrument(methodNode.instructions, new InstructionFactory() {

            @Override
            public InsnList create() {
                InsnList il = new InsnList();

                // Leaves the original return value underneath and the boxed copy on top; the
                // temporary local it adds is named by paramOrderName. The end call then receives
                // (boxed value, start result, null), and the original value remains for the return
                // itself.
                ASMCommon.pushBoxedReturnValue(il, methodNode, retType, null, paramOrderName(), start, end);
                il.add(ASMUtil.createALOAD(ret.index));
                il.add(ASMUtil.createACONST_NULL());
                il.add(ASMUtil.createINVOKESTATIC(targetClass, endMethod, endSignature));

                return il;
            }
        });

        // The catch code calls the same end method, with null where the return value would go and
        // the caught throwable as the third argument.
        ASMUtil.wrapTryCatchThrowableAndPropagate(methodNode, exceptionLocalName(), exceptionEndName(),
                new CatchBlockInstructionFactory() {
                    @Override
                    public InsnList create(LocalVariableNode exp) {
                        InsnList il = new InsnList();

                        il.add(ASMUtil.createACONST_NULL());
                        il.add(ASMUtil.createALOAD(ret.index));

                        il.add(ASMUtil.createALOAD(exp.index));

                        il.add(ASMUtil.createINVOKESTATIC(targetClass, endMethod, endSignature));

                        return il;
                    }
                });

        LabelNode startLabel = new LabelNode();
        // insertBefore places code at the head of the list, so the last insertion runs first: the
        // method now begins with start, then the start call and its store, then startLabel, then
        // the body instrumented above.
        ASMUtil.insertBefore(methodNode.instructions, startLabel);
        ASMUtil.insertBefore(methodNode.instructions, createStoreResultInsns(methodWrapper, ret, param));

        ASMUtil.insertBefore(methodNode.instructions, start);
        methodNode.instructions.add(end);

        return true;
    }

    /**
     * Pushes the Parameter, or null for a static method without arguments, calls the start method
     * with it, and stores the returned reference in ret; the start descriptor is therefore
     * expected to take one reference and return an object.
     */
    private InsnList createStoreResultInsns(MethodWrapper methodWrapper, LocalVariableNode ret, LocalVariableNode param) {
        InsnList il = new InsnList();

        ASMCommon.pushParameterObject(il, methodWrapper.method, param, null);

        il.add(ASMUtil.createINVOKESTATIC(targetClass, startMethod, startSignature));

        VarInsnNode storeRet = new VarInsnNode(Opcodes.ASTORE, ret.index);
        il.add(storeRet);

        return il;
    }
}
