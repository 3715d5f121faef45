/*
 * Rewrites a thread class so that static hooks see thread creation and abnormal ends.
 * patch(byte[]) first hooks the init method, trying the descriptor with an AccessControlContext
 * and falling back to the four-argument one; before each return, startMethod receives the thread
 * and its String argument. Then, unless enable_detect_oom_on_thread is off, it wraps run in a
 * try/catch where endMethod receives the thread and the caught Throwable. Hook class, names and
 * descriptors come from a BCI_TYPE through the Builder, and the tag names the locals the wrapper
 * gets.
 */
package aries.control.bci.async;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.bci.AbstractPatch;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.IBuilder;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.HookingUtil;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.util.SystemProperty;

import java.util.Iterator;
import java.util.List;

// lowest level thread
public class ASMThread extends AbstractPatch {
    private static final String INIT_NAME = "init";
    private static final String THREAD_INIT_DESC
            = "(Ljava/lang/ThreadGroup;Ljava/lang/Runnable;Ljava/lang/String;J)V";
    private static final String THREAD_INIT_ACC_DESC
            = "(Ljava/lang/ThreadGroup;Ljava/lang/Runnable;Ljava/lang/String;JLjava/security/AccessControlContext;)V";

    private static final String RUN_NAME = "run";
    private static final String STRING_DESC = "Ljava/lang/String;";

    private final String tag;
    private final String targetClass;

    /**
     * Hook called before each return of init; its descriptor must accept the thread and one
     * String.
     */
    private final String startMethod;
    private final String startDesc;
    /**
     * Hook called in the catch block of run with the thread and the Throwable.
     */
    private final String endMethod;
    private final String endDesc;

    /** ASMThread Builder Class */
    public static class Builder implements IBuilder {

        private String tag;
        private String targetClass;
        private String startMethod;
        private String startDesc;
        private String endMethod;
        private String endDesc;

        /**
         * All hook names and descriptors come from bciType, and the class named by getClassName
         * owns both static hooks.
         */
        public Builder(final String tag, final BCI_TYPE bciType) {
            this.tag = tag;
            this.targetClass = bciType.getClassName();
            this.startMethod = bciType.getInsertStart();
            this.startDesc = bciType.getInsertStartSignature();
            this.endMethod = bciType.getInsertEnd();
            this.endDesc = bciType.getInsertEndSignature();
        }

        public ASMThread build() {
            return new ASMThread(this);
        }
    }

    /**
     * Copies every setting from the builder; the fields are final, so one instance always patches
     * with the same hooks.
     */
    private ASMThread(Builder builder){
        this.tag = builder.tag;
        this.targetClass = builder.targetClass;
        this.startMethod = builder.startMethod;
        this.startDesc = builder.startDesc;
        this.endMethod = builder.endMethod;
        this.endDesc = builder.endDesc;
    }

    /**
     * Local variable names handed to the try/catch wrapper, built from the tag; tag T yields _dT_
     * and _fT_.
     */
    private String dataVarName() {
        return "_d" + tag + "_";
    }

    private String flagVarName() {
        return "_f" + tag + "_";
    }

    private boolean patchMethodByNameDesc(final ClassWrapper cw,
                                          final String mName,
                                          final String mDesc)
    {
        // Only the first method matching both name and descriptor is patched, and its result is
        // returned. False means nothing matched or the match was rejected, which lets the caller
        // try the next descriptor.
        for (final MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
            final MethodNode mn = (MethodNode) mw.mvWrapper;
            if (HookingUtil.isOverMethodBytes(targetClass, mn.name, mw.getMaxSize())) continue;
            if (mName.equals(mn.name) && mDesc.equals(mn.desc) && !"<init>".equals(mn.name)) {
                return patch(mn);
            }
        }
        return false;
    }

    @Override
    public boolean patch(final ClassWrapper cw) {
        // Only the first method named run is wrapped; the loop returns right after it.
        for (final MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
            final MethodNode mn = (MethodNode) mw.mvWrapper;
            if (HookingUtil.isOverMethodBytes(targetClass, mn.name, mw.getMaxSize())) continue;
            if (RUN_NAME.equals(mn.name)) {
                return wrapWithTryCatch(mn);
            }
        }
        return false;
    }

    @Override
    public byte[] patch(final byte[] bytes) {
        ClassWrapper cw = ASMUtil.parse(bytes);
        // On an IBM VM neither hook is added and the class is just serialized again.
        if (!SystemProperty.IBM_VM) {
            if (!patchMethodByNameDesc(cw, INIT_NAME, THREAD_INIT_ACC_DESC)) {
                patchMethodByNameDesc(cw, INIT_NAME, THREAD_INIT_DESC);
            }

            // detect OutOfMemoryError
            if (ConfigCache.getBoolean("enable_detect_oom_on_thread", true)) {
                patch(cw);
            }
        }
        return ASMUtil.toBytes(cw);
    }

    /**
     * The method is used to trace Thread instance construction
     */
    public boolean patch(final MethodNode mn) {
        if (!ASMUtil.checkTarget(mn)) return false;
        // stringInx ends as one plus the position of the first String parameter, and it selects
        // that parameter's entry in the table from getFixedArgumentIndices. For (ThreadGroup,
        // Runnable, String, long), the String sits at position 2, so stringInx is 3.
        int stringInx = -1;
        final Type[] types = Type.getArgumentTypes(mn.desc);
        if (types != null) {
            final int len = types.length;
            for (int i = 0; i < len; i++) {
                final String typeDesc = types[i].getDescriptor();
                if (stringInx < 0) {
                    if (STRING_DESC.equals(typeDesc)) {
                        stringInx = i + 1;
                    }
                }
            }
        }

        if (stringInx < 0) {
            Logger.info("can't trace Thread init");
        }

        final int[] varInx = ASMUtil.getFixedArgumentIndices(mn);
        InsnList insns = mn.instructions;
        final Iterator<AbstractInsnNode> j = insns.iterator();
        while (j.hasNext()) {
            AbstractInsnNode in = j.next();
            // Every return gets a fresh list from createArgHook, since an ASM instruction node can
            // belong to only one list.
            if (ASMUtil.isReturnNode(in)) {
                insns.insertBefore(in, createArgHook(varInx[stringInx]));
            }
        }
        return true;
    }

    /**
     * The method is used to trace Thread.run() method
     */
    private boolean wrapWithTryCatch(final MethodNode mn) {
        if (!ASMUtil.checkTarget(mn)) return false;
        // The factory supplies only the instructions run with the caught exception; the two
        // tag-based names are handed to the helper for its locals.
        ASMUtil.wrapTryCatchThrowableAndPropagate(mn, dataVarName(), flagVarName(), new CatchBlockInstructionFactory() {
            @Override
            public InsnList create(final LocalVariableNode exVN) {
                // this
                InsnList insTmps = new InsnList();
                insTmps.add(ASMUtil.createALOAD(0));
                // param 1, Throwable
                insTmps.add(ASMUtil.createALOAD(exVN.index));
                insTmps.add(ASMUtil.createINVOKESTATIC(targetClass, ASMThread.this.endMethod, ASMThread.this.endDesc));
                return insTmps;
            }
        });

        return true;
    }

    private InsnList createArgHook(final int fixedIndex) {
        // invoke static method, this.
        InsnList insTmps = new InsnList();
        // Pushes this and then the String argument's slot, so startMethod receives the thread
        // first and the String second.
        insTmps.add(ASMUtil.createALOAD(0));                                     // this
        insTmps.add(ASMUtil.createALOAD(fixedIndex));
        insTmps.add(ASMUtil.createINVOKESTATIC(targetClass, startMethod, startDesc));
        return insTmps;
    }

    /**
     * Wraps only run, leaving init untouched and ignoring the IBM and OOM settings; on failure it
     * logs and returns the input bytes.
     */
    public byte[] patchForLwst(final byte[] bytes) {
        try {
            ClassWrapper cw = ASMUtil.parse(bytes);
            patch(cw);
            return ASMUtil.toBytes(cw, false, true);
        } catch (Exception e) {
            Logger.info(e);
        }
        return bytes;
    }

}
