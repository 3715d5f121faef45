/*
 * Helpers that decide whether a method is a pointcut target. One checks the method's public,
 * private and protected flags against a pointcut type through CommonPointCutUtil. The other
 * matches a MethodFilter against the method's name and descriptor.
 */
package aries.control.bci;

import aries.control.rule.MethodFilter;
import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.MethodNode;

public class ASMPointCutUtil {

    private ASMPointCutUtil() {
    }

    public static boolean isOkAccess(byte pointCutType, MethodNode mNode) {
        // Each flag is read from the method's access bits, so a package-private method passes
        // false for all three.
        return CommonPointCutUtil.isOkAccess(pointCutType,
                                             ASMUtil.containsAccess(mNode, Opcodes.ACC_PUBLIC),
                                             ASMUtil.containsAccess(mNode, Opcodes.ACC_PRIVATE),
                                             ASMUtil.containsAccess(mNode, Opcodes.ACC_PROTECTED));
    }

    private static boolean matchesPointCut(MethodFilter pcFilter, MethodNode mNode) {
        return pcFilter.matches(mNode.name, mNode.desc);
    }


    // True when a filter is given and it matches the method's name and descriptor.
    public static boolean isMethodOk(MethodWrapper mWrapper, MethodFilter pcFilter) {

        return pcFilter != null && matchesPointCut(pcFilter, mWrapper.method);
    }



}
