/*
 * Adds to each constructor of a Throwable class a static hook call that runs just before every
 * return and receives the value the constructor left in the cause field. patch(byte[]) parses the
 * class and sends each <init> not flagged by isOverMethodBytes to patch(ClassWrapper, MethodNode).
 * It then serializes the result, and exceptions from parsing or writing reach the caller.
 */
package aries.control.bci.async;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.HookingUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;

import java.util.Iterator;
import java.util.List;

public class ASMThrowable {
    /**
     * Hook signature: a single Throwable argument and no return value.
     */
    private static final String THROWABLE_HOOK_DESC = "(Ljava/lang/Throwable;)V";

    private final String hookClass;
    private final String hookMethod;

    public ASMThrowable(final String strHookClass,
                        final String strHookMethod)
    {
        hookClass = strHookClass;
        hookMethod = strHookMethod;
    }

    // patch init method
    public void patch(final ClassWrapper cw, final MethodNode mn) {
        if (!ASMUtil.checkTargetWithInner(mn)) return;

        // The field is looked up once per constructor and shared by the GETFIELD built for each of
        // its returns.
        final FieldNode cause = ASMUtil.findField(cw, "cause", null);

        InsnList insns = mn.instructions;
        Iterator<AbstractInsnNode> j = insns.iterator();
        while (j.hasNext()) {
            AbstractInsnNode in = j.next();
            if (ASMUtil.isReturnNode(in)) {
                insns.insertBefore(in, createCauseInsns(cw, cause));

            }
        }
    }

    private InsnList createCauseInsns(final ClassWrapper cw, final FieldNode cause) {
        InsnList insTmps = new InsnList();
        // Loads this.cause at return time, so the hook sees the cause as it stands after the
        // constructor body has run.
        insTmps.add(ASMUtil.createALOAD(0));
        insTmps.add(ASMUtil.createGETFIELD(cw, cause));
        insTmps.add(ASMUtil.createINVOKESTATIC(hookClass, hookMethod, THROWABLE_HOOK_DESC));
        return insTmps;
    }

    public byte[] patch(final byte[] bytes) throws Exception {
        ClassWrapper cw = ASMUtil.parse(bytes);
        for (final MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
            final MethodNode mn = (MethodNode) mw.mvWrapper;
            if (HookingUtil.isOverMethodBytes(hookClass, mn.name, mw.getMaxSize())) continue;
            final String mName = mn.name;
            if ("<init>".equals(mName)) {
                patch(cw, mn);
            }
        }

        return ASMUtil.toBytes(cw);
    }

}
