/*
 * Adds a concrete setGuid method to classes that lack one. The method forwards its arguments to a
 * configured static start hook and returns that hook's String result. tryAddSetGuidMethod decides
 * whether to add it, buildSetGuidBody writes the forwarding body, and
 * makeReceiveGuidReturnCaptureCode then inserts return-value capture code before its return, using
 * a local named from captureName.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.InsnNode;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.MethodNode;

import java.rmi.RemoteException;
import java.util.List;

public class ASMRmiReceiveGuid extends AbstractPatch implements Patch {
    private final String captureName;
    private final String className;
    private final String startMethodName;
    private final String startMethodSignature;

    public static class Builder implements IBuilder {
        private String captureName;
        private String className;
        private String startMethodName;
        private String startMethodSignature;

        public Builder(String captureName, BCI_TYPE type) {
            this.captureName = captureName;
            this.className = type.getClassName();
            this.startMethodName = type.getInsertStart();
            this.startMethodSignature = type.getInsertStartSignature();
        }

        @Override
        public ASMRmiReceiveGuid build() {
            return new ASMRmiReceiveGuid(this);
        }
    }

    private ASMRmiReceiveGuid(Builder builder) {
        this.captureName = builder.captureName;
        this.className = builder.className;
        this.startMethodName = builder.startMethodName;
        this.startMethodSignature = builder.startMethodSignature;
    }

    /**
     * Builds the capture local's name; a captureName of "Rmi" gives "_cRmi_".
     */
    private String captureVarName() {
        return "_c" + captureName + "_";
    }

    @Override
    public boolean patch(ClassWrapper cWrapper) {
        return tryAddSetGuidMethod(cWrapper);
    }

    private InsnList buildSetGuidBody() {
        InsnList il = new InsnList();
        // Add Profiling Call
        il.add(ASMUtil.createALOAD(1));
        // Slots follow the descriptor (String, long, short, int): this is 0, the String 1, the
        // long takes 2 and 3, the short 4 and the int 5, which is why LLOAD 2 is followed by ILOAD
        // 4. The start hook's descriptor must accept these four values and return a reference for
        // ARETURN.
        il.add(ASMUtil.createLLOAD(2));
        il.add(ASMUtil.createILOAD(4));
        il.add(ASMUtil.createILOAD(5));

        il.add(ASMUtil.createINVOKESTATIC(className, startMethodName, startMethodSignature));
        il.add(new InsnNode(Opcodes.ARETURN));
        return il;
    }

    private boolean tryAddSetGuidMethod(ClassWrapper cWrapper) {
        // Any method named setGuid, whatever its descriptor, stops the addition, so patching the
        // same class twice adds the method only once.
        if (!isMethodAbsent(cWrapper, "setGuid")) {
            return false;
        }
        if (cWrapper.getSuperClassName().equals("java.lang.reflect.Proxy")) {
            // don't instrument a Proxy implementation
            return false;
        }
        // Classes in java.rmi.server packages are also skipped; returning false reports that
        // nothing was added.
        if (cWrapper.getClassName().startsWith("java.rmi.server")) {
            return false;
        }
        final MethodNode mNode = new MethodNode(Opcodes.ACC_PUBLIC,
                "setGuid",
                "(Ljava/lang/String;JSI)Ljava/lang/String;",
                null, // signature
                new String[]{Type.getInternalName(RemoteException.class)});
        mNode.instructions.add(buildSetGuidBody());
        // Capture code is added after the body is in place, because it attaches before the return
        // instruction that buildSetGuidBody emits.
        makeReceiveGuidReturnCaptureCode(mNode);
        cWrapper.methods.add(mNode);
        return true;
    }


    public void makeReceiveGuidReturnCaptureCode(final MethodNode methodNode) {
        final Type returnType = Type.getReturnType(methodNode.desc);
        ASMUtil.insertBeforeAllReturnInstrument(methodNode.instructions, new InstructionFactory() {
            // These labels are fields of the factory, so every return point shares the same pair
            // of labels for the capture local.
            LabelNode labelStart = new LabelNode();
            LabelNode labelEnd = new LabelNode();

            @Override
            public InsnList create() {
                InsnList il = new InsnList();
                ASMCommon.pushBoxedReturnValue(il,
                        methodNode,
                        returnType,
                        null,
                        captureVarName(),
                        labelStart,
                        labelEnd);
                return il;
            }
        });
    }// end of makeReceiveGuidReturnCaptureCode


    /**
     * Compares names only, so any overload of the name counts as present.
     */
    private boolean isMethodAbsent(ClassWrapper cWrapper, String name) {
        List<MethodNode> currentMethods = cWrapper.methods;
        for (MethodNode method : currentMethods) {
            if (method.name.equals(name)) {
                return false;
            }
        }
        return true;
    }
}
