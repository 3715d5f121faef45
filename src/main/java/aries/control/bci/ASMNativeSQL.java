/*
 * Lets a configured static start hook decide, at method entry, whether the original body runs at
 * all. The hook class, method names, descriptors and field name all come from the BCI_TYPE given
 * to the Builder. patch prepends a check: if the start hook returns 0, control falls into the
 * original code; otherwise the end hook's result is returned and the body is skipped.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.InsnNode;
import aries.org.objectweb.asm.tree.JumpInsnNode;
import aries.org.objectweb.asm.tree.LabelNode;

public class ASMNativeSQL extends AbstractPatch implements Patch {

    private final String className;
    private final String startMethodName;
    private final String startMethodSignature;
    private final String endMethodName;
    private final String endMethodSignature;
    private final String fieldName;

    public static class Builder implements IBuilder {
        private String className;
        private String startMethodName;
        private String startMethodSignature;
        private String endMethodName;
        private String endMethodSignature;
        private String fieldName;

        public Builder(BCI_TYPE type) {
            this.className = type.getClassName();
            this.startMethodName = type.getInsertStart();
            this.startMethodSignature = type.getInsertStartSignature();
            this.endMethodName = type.getInsertEnd();
            this.endMethodSignature = type.getInsertEndSignature();
            this.fieldName = type.getInsertFieldName();
        }

        @Override
        public ASMNativeSQL build() {
            return new ASMNativeSQL(this);
        }
    }

    public ASMNativeSQL(Builder builder) {
        this.className = builder.className;
        this.startMethodName = builder.startMethodName;
        this.startMethodSignature = builder.startMethodSignature;
        this.endMethodName = builder.endMethodName;
        this.endMethodSignature = builder.endMethodSignature;
        this.fieldName = builder.fieldName;
    }

    @Override
    public boolean patch(ClassWrapper cWrapper, MethodWrapper mWrapper) {
        // Only methods that pass checkTargetAndStaticWithInner are changed; the return value tells
        // the caller whether this method was patched.
        if (ASMUtil.checkTargetAndStaticWithInner(mWrapper.method)) {
            final FieldNode fn = ASMUtil.ensureField(cWrapper, fieldName);
            LabelNode cutoffPointOfNe = new LabelNode();
            // Inserting the label first and the check code second puts the check ahead of the
            // label, so the label marks where the original instructions begin.
            ASMUtil.insertBefore(mWrapper.method.instructions, cutoffPointOfNe);
            ASMUtil.insertBefore(mWrapper.method.instructions, buildCheckCode(cWrapper, cutoffPointOfNe, fn));
            return true;
        }
        return false;
    }

    // Jumps to the original code when the start hook returns 0, otherwise returns the end hook's result.
    private InsnList buildCheckCode(ClassWrapper cWrapper, LabelNode cutoffPointOfNe, FieldNode fn) {
        InsnList il = new InsnList();
        // Slot 1 is passed to the start hook, whose descriptor must take that value and return an
        // int. For example, a return of 1 fails the IF_ICMPEQ test, so the end hook runs instead
        // of the body.
        il.add(ASMUtil.createALOAD(1));
        il.add(ASMUtil.createINVOKESTATIC(className, startMethodName, startMethodSignature));
        il.add(new InsnNode(Opcodes.ICONST_0));
        il.add(new JumpInsnNode(Opcodes.IF_ICMPEQ, cutoffPointOfNe));
        // The end hook gets slot 1, this and the injected field's value. Its descriptor must
        // return a reference, because ARETURN hands that result straight to the caller.
        il.add(ASMUtil.createALOAD(1));
        il.add(ASMUtil.createALOAD(0));
        il.add(ASMUtil.createALOAD(0));
        il.add(ASMUtil.createGETFIELD(cWrapper, fn));
        il.add(ASMUtil.createINVOKESTATIC(className, endMethodName, endMethodSignature));
        il.add(ASMUtil.createARETURN());
        return il;
    }
}
