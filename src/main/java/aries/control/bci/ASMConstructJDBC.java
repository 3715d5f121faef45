/*
 * Instruments a method so that, before each return, an instance field of its class is replaced by
 * the result of a configured static call. The Builder copies the target class, method, descriptor
 * and field name out of a BCI_TYPE. patch changes nothing and returns false unless ASMUtil's
 * static-aware target check accepts the method. Otherwise ensureField supplies the field, and a
 * fresh update sequence is built for every return site.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.InsnNode;
import aries.org.objectweb.asm.tree.LabelNode;

public class ASMConstructJDBC extends AbstractPatch implements Patch {
    // target Class.Method para
    private final String targetClass;
    private final String targetMethod;
    private final String targetSignature;

    /**
     * Name handed to ensureField; the field it yields is read and written through the receiver in
     * local 0.
     */
    private final String fieldName;

    public static class Builder implements IBuilder {
        // target Class.Method para
        private String className;
        private String methodName;
        private String methodSignature;

        private String fieldName;

        public Builder(BCI_TYPE param) {
            className = param.getClassName();
            // The insert-start entry names the static method to call; this patch makes no end
            // call.
            methodName = param.getInsertStart();
            methodSignature = param.getInsertStartSignature();

            fieldName = param.getInsertFieldName();
        }

        @Override
        public ASMConstructJDBC build() {
            return new ASMConstructJDBC(this);
        }
    }

    public ASMConstructJDBC(Builder builder) {
        this.targetClass = builder.className;
        this.targetMethod = builder.methodName;
        this.targetSignature = builder.methodSignature;

        this.fieldName = builder.fieldName;
    }

    @Override
    public boolean patch(final ClassWrapper classWrapper, MethodWrapper methodWrapper) {
        // not in target method(s)
        if (!ASMUtil.checkTargetAndStaticWithInner(methodWrapper.method)) {
            return false;
        }

        final FieldNode field = ASMUtil.ensureField(classWrapper, fieldName);
        final LabelNode mark = new LabelNode();

        // insert mark to beginning of the method.
        ASMUtil.insertBefore(methodWrapper.method.instructions, mark);

        // insert the field update instructions before every return instruction.
        ASMUtil.insertBeforeAllReturnInstrument(methodWrapper.method.instructions, new InstructionFactory() {
            // A new list is built on each call because an ASM instruction node can belong to only
            // one list, and every return site needs its own copy.
            public InsnList create() {
                InsnList il = buildFieldInitInsns(classWrapper, field);
                return il;
            }
        });

        return true;
    }

    private InsnList buildFieldInitInsns(ClassWrapper classWrapper, FieldNode fieldNode) {
        InsnList result = new InsnList();
        // The receiver loaded here stays at the bottom of the stack as the PUTFIELD target, and
        // the next one is consumed by GETFIELD. The stack just before INVOKESTATIC is this, field,
        // 0, this; afterwards it is this, result.
        result.add(ASMUtil.createALOAD(0));


        result.add(ASMUtil.createALOAD(0));
        result.add(ASMUtil.createGETFIELD(classWrapper, fieldNode));

        // call the target with (field value, 0, this) and store the result back into the field
        result.add(new InsnNode(Opcodes.ICONST_0));
        result.add(ASMUtil.createALOAD(0));
        result.add(ASMUtil.createINVOKESTATIC(targetClass, targetMethod, targetSignature));
        result.add(ASMUtil.createPUTFIELD(ASMUtil.getType(classWrapper), fieldNode));
        return result;
    }
}
