/*
 * Widens access in a class so its members can be reached from outside. patch runs four passes in
 * order: filtered fields, filtered methods, the class itself, then inner class entries. Each pass
 * clears the private and protected bits, sets public and logs the change.
 */
package aries.control.bci;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.HookingUtil;
import aries.control.bci.filter.PublicFilter;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InnerClassNode;
import aries.org.objectweb.asm.tree.MethodNode;

import java.util.List;

public class ASMPublic extends AbstractPatch {
    private final PublicFilter filter = new PublicFilter();

    @Override
    public boolean patch(ClassWrapper cWrapper) {
        makeFieldsPublic(cWrapper);
        makeMethodsPublic(cWrapper);
        makeClassPublic(cWrapper);
        makeInnerClassesPublic(cWrapper);
        return true;
    }

    private void makeFieldsPublic(ClassWrapper cWrapper) {
        List<FieldNode> fieldNodes = cWrapper.fields;
        for (FieldNode fNode : fieldNodes) {
            if (!ASMUtil.isPublic(fNode) && filter.isA(cWrapper, fNode.name)) {
                // Example: access ACC_PRIVATE|ACC_STATIC (0x000A) masked with ~(0x0002|0x0004)
                // gives 0x0008, then OR 0x0001 gives 0x0009, so other flags such as static
                // survive.
                fNode.access = (fNode.access & ~(Opcodes.ACC_PRIVATE | Opcodes.ACC_PROTECTED)) | Opcodes.ACC_PUBLIC;
                Logger.info("I001", "do public : " + cWrapper.getClassName() + "." + fNode.name);
            }
        }
    }

    private void makeMethodsPublic(ClassWrapper cWrapper) {
        List<MethodWrapper> methodWrappers = cWrapper.methodWrappers;
        for (MethodWrapper mWrapper : methodWrappers) {
            final MethodNode mNode = (MethodNode) mWrapper.mvWrapper;
            if (!ASMUtil.isPublic(mNode) && !ASMUtil.isPublic(mNode) && filter.isA(cWrapper, mNode.name)) {
                // Abstract and native methods are only logged as failed and keep their access.
                if (ASMUtil.isAbstract(mNode) || ASMUtil.isNative(mNode)) {
                    Logger.info("I001", "do public : " + cWrapper.getClassName() + "." + mNode.name + "() is fail");
                } else {
                    // The access change is skipped, with no log line, when
                    // HookingUtil.isOverMethodBytes returns true for this class, method name and
                    // the wrapper's max size.
                    if (!HookingUtil.isOverMethodBytes(cWrapper.getClassName(), mNode.name, mWrapper.getMaxSize())) {
                        mNode.access = (mNode.access & ~(Opcodes.ACC_PRIVATE | Opcodes.ACC_PROTECTED)) | Opcodes.ACC_PUBLIC;
                        Logger.info("I001", "do public : " + cWrapper.getClassName() + "." + mNode.name + "()");
                    }
                }
            }
        }
    }

    private void makeClassPublic(ClassWrapper classWrapper) {
        // Unlike fields and methods, the class itself is widened without consulting the filter.
        if (!ASMUtil.isPublic(classWrapper)) {
            classWrapper.access = (classWrapper.access & ~(Opcodes.ACC_PRIVATE | Opcodes.ACC_PROTECTED)) | Opcodes.ACC_PUBLIC;
            Logger.info("I001", "do public class : " + classWrapper.getClassName());
        }
    }

    @SuppressWarnings("unchecked")
    private void makeInnerClassesPublic(ClassWrapper cWrapper) {
        // When the config flag _ignore_anonymous_class is true, no inner class entry is changed.
        // Otherwise every non-public entry in the InnerClasses list is widened, with no filter
        // applied.
        if (ConfigCache.getBoolean("_ignore_anonymous_class")) {
            return;
        }
        List<InnerClassNode> iNodes = cWrapper.innerClasses;
        for (InnerClassNode iNode : iNodes) {
            if (!ASMUtil.isPublic(iNode)) {
                iNode.access = (iNode.access & ~(Opcodes.ACC_PRIVATE | Opcodes.ACC_PROTECTED)) | Opcodes.ACC_PUBLIC;
                Logger.info("I001", "do public inner class : " + ASMUtil.convertForAgent(iNode.name));
            }
        }
    }
}
