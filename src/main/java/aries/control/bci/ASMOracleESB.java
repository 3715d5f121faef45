/*
 * Wraps the processMessage call of matching methods with static start and end hooks taken from a
 * BCI_TYPE. A single pass over the instruction list puts the start hook before the first call
 * named processMessage and the end hook before each return instruction. Both hooks load the same
 * two values, the first and third entries from getFixedArgumentIndices, and use the fixed
 * (Object,Object)V descriptor.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodInsnNode;
import aries.org.objectweb.asm.tree.MethodNode;

import java.util.Iterator;

public class ASMOracleESB extends AbstractPatch {

    /**
     * Both hooks are called with this descriptor, so each must be a static method that takes two
     * Objects and returns void.
     */
    public static final String signature = "(Ljava/lang/Object;Ljava/lang/Object;)V";
    protected String className;
    protected String startMethodName;
    protected String endMethodName;

    public static class Builder implements IBuilder {
        private String className;
        private String startMethodName;
        private String endMethodName;

        public Builder(BCI_TYPE type) {
            this.className = type.getClassName();
            this.startMethodName = type.getInsertStart();
            this.endMethodName = type.getInsertEnd();
        }

        public ASMOracleESB build() {
            return new ASMOracleESB(this);
        }
    }

    public ASMOracleESB(Builder builder) {
        this.className = builder.className;
        this.startMethodName = builder.startMethodName;
        this.endMethodName = builder.endMethodName;
    }

    @Override
    public boolean patch(MethodWrapper mWrapper) {
        return instrumentMessageHooks(mWrapper.method);
    }

    private boolean instrumentMessageHooks(MethodNode method) {
        if (ASMUtil.checkTargetWithInner(method)) {
            // With fewer than three entries there is no third index, so the method is left
            // unpatched and false is returned.
            int[] fixedLownums = ASMUtil.getFixedArgumentIndices(method);

            if (fixedLownums.length < 3) {
                return false;
            }

            InsnList ins = method.instructions;
            // Cleared after the first processMessage match, so later calls of the same name get no
            // further start hook.
            boolean isHookMethod = true;

            for (Iterator iterator = ins.iterator(); iterator.hasNext();) {
                AbstractInsnNode an = (AbstractInsnNode) iterator.next();

                if (isHookMethod && (an instanceof MethodInsnNode)) {
                    String methodInsnName = ASMCommon.getMethodInsnName((MethodInsnNode) an);
                    // Only the called method's name is matched; its owner and descriptor are not
                    // checked.
                    if (methodInsnName != null && "processMessage".equals(methodInsnName)) {
                        ins.insertBefore(an, createStartHook(fixedLownums[0], fixedLownums[2]));
                        isHookMethod = false;
                    }
                }

                if (ASMUtil.isReturnNode(an)) {
                    ins.insertBefore(an, createEndHook(fixedLownums[0], fixedLownums[2]));
                }
            }
            // The method still counts as patched when no processMessage call is found; in that
            // case only end hooks are inserted.
            return true;
        }
        return false;
    }

    private InsnList createStartHook(int lownum0, int lownum1) {
        InsnList returnValue = new InsnList();
        // An index of -1 yields an empty list, so nothing is inserted at that point; createEndHook
        // behaves the same way.
        if (lownum0 == -1 || lownum1 == -1) {
            return returnValue;
        }
        returnValue.add(ASMUtil.createALOAD(lownum0));
        returnValue.add(ASMUtil.createALOAD(lownum1));
        returnValue.add(ASMUtil.createINVOKESTATIC(this.className, this.startMethodName, signature));
        return returnValue;
    }

    private InsnList createEndHook(int lownum0, int lownum1) {
        InsnList returnValue = new InsnList();
        if (lownum0 == -1 || lownum1 == -1) {
            return returnValue;
        }
        returnValue.add(ASMUtil.createALOAD(lownum0));
        returnValue.add(ASMUtil.createALOAD(lownum1));
        returnValue.add(ASMUtil.createINVOKESTATIC(this.className, this.endMethodName, signature));
        return returnValue;
    }
}
