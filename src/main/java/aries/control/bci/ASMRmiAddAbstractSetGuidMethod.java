/*
 * Adds to a class an abstract public setGuid(String, long, short, int) method that returns String
 * and declares RemoteException. patch always reports success and does not look for an existing
 * setGuid first.
 */
package aries.control.bci;

import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.tree.MethodNode;

import java.rmi.RemoteException;

public class ASMRmiAddAbstractSetGuidMethod extends AbstractPatch implements Patch {

    public static class Builder implements IBuilder {
        public Builder(BCI_TYPE type) {
        }

        @Override
        public ASMRmiAddAbstractSetGuidMethod build() {
            return new ASMRmiAddAbstractSetGuidMethod(this);
        }
    }

    private ASMRmiAddAbstractSetGuidMethod(Builder builder) {
    }

    @Override
    public boolean patch(ClassWrapper cWrapper) {
        addSetGuidMethod(cWrapper);
        return true;
    }

    private void addSetGuidMethod(ClassWrapper cWrapper) {
        // ACC_ABSTRACT means the node carries no instructions, so only the declaration is added to
        // the class.
        MethodNode mNode = new MethodNode(Opcodes.ACC_PUBLIC + Opcodes.ACC_ABSTRACT,
                "setGuid",
                "(Ljava/lang/String;JSI)Ljava/lang/String;",
                null, // signature
                new String[]{Type.getInternalName(RemoteException.class)});
        cWrapper.methods.add(mNode);
    }
}
