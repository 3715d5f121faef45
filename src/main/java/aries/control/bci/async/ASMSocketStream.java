/*
 * Injects a static hook call before every return of chosen methods in a class's bytecode, passing
 * the method's receiver to the hook as a Socket. The constructor fixes the hook descriptor from
 * the hook's method name. patch(byte[], String) and patchForLwst parse the class, and
 * patchNamedMethods picks methods by name. patch(MethodNode) then inserts the instructions built
 * by createHookInsns at each return.
 */
package aries.control.bci.async;

import aries.base.log.Logger;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.HookingUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;

import java.util.Iterator;
import java.util.List;

public class ASMSocketStream {
    /**
     * descriptor of the static hook method
     */
    private final String hookDesc;
    private final String hookClass;
    private final String hookMethod;

    public ASMSocketStream(final String extObjectDesc,
                           final String strHookClass,
                           final String strHookMethod)
    {
        // A hook named close takes only the socket and returns nothing. Any other hook gets the
        // method's return value plus the socket and returns the same type; e.g. extObjectDesc
        // Ljava/io/InputStream; gives
        // (Ljava/io/InputStream;Ljava/net/Socket;)Ljava/io/InputStream;.
        if (strHookMethod.equals("close")) {
            hookDesc = "(Ljava/net/Socket;)V";
        } else {
            hookDesc = "(" + extObjectDesc + "Ljava/net/Socket;)" + extObjectDesc;
        }
        hookClass = strHookClass;
        hookMethod = strHookMethod;
    }

    /*
     * inserts a call of the static hook method before every return
     */
    public void patch(final MethodNode mn) {
        if (!ASMUtil.checkTargetWithInner(mn)) return;
        InsnList insns = mn.instructions;
        final Iterator<AbstractInsnNode> j = insns.iterator();
        while (j.hasNext()) {
            AbstractInsnNode in = j.next();
            if (ASMUtil.isReturnNode(in)) {
                insns.insertBefore(in, createHookInsns());
            }
        }
    }

    private InsnList createHookInsns() {
        InsnList insTmps = new InsnList();
        // Local 0 is passed where the descriptor expects a Socket, so only instance methods of a
        // Socket type fit. For non-close hooks, the return value already on the stack becomes the
        // first argument, and the hook's result is what the method returns.
        insTmps.add(ASMUtil.createALOAD(0));                // this.
        insTmps.add(ASMUtil.createINVOKESTATIC(hookClass, hookMethod, hookDesc));
        return insTmps;
    }

    private ClassWrapper patchNamedMethods(final ClassWrapper cw, final String methodName)
    {
        if (null == cw) return null;

        for (final MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
            if (HookingUtil.isOverMethodBytes(hookClass, mw.method.name, mw.getMaxSize())) continue;
            if (!mw.method.name.equals(methodName)) continue;
            patch(mw.method);
        }
        return cw;
    }

    public byte[] patch(byte[] bytes, final String methodName) throws Exception {
        ClassWrapper cw = ASMUtil.parse(bytes);
        cw = patchNamedMethods(cw, methodName);
        return ASMUtil.toBytes(cw);
    }

    public byte[] patchForLwst(final byte[] bytes, final String methodName) {
        try {
            ClassWrapper cw = ASMUtil.parse(bytes);
            cw = patchNamedMethods(cw, methodName);
            return ASMUtil.toBytes(cw, false, true);
        } catch (Exception ignore) {
            // A parse or write failure is logged and the input bytes are returned unpatched.
            Logger.info("I001", ignore);
        }
        return bytes;
    }

}
