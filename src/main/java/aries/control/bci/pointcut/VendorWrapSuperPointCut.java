/*
 * Patches the no-argument constructors of classes accepted by the vendor-wrapper filter, and only
 * while the enable_jdbc_vendor_wrapper setting is true. perform checks the setting first, then the
 * filter, and then hands the class to a PatchExecutor. The executor's callback selects
 * constructors named <init> with descriptor ()V and applies a patch to the whole class. isTarget
 * accepts every class name, so the class filter does the real selecting.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.rule.MethodFilter;
import aries.control.rule.MethodFilter2;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.VendorWrapSuperFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class VendorWrapSuperPointCut implements IPointCut {

    private PointCutFilter classFilter;
    /**
     * Tagged with this class's simple name and the VENDOR_WRAP_CONSTRUCTOR type, and reused for
     * every class this instance patches.
     */
    private PatchExecutor patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.VENDOR_WRAP_CONSTRUCTOR);

    public VendorWrapSuperPointCut() {
        classFilter = new VendorWrapSuperFilter();
        // Runs the filter's refresh once here, so it has already happened before the first perform
        // call.
        refresh();
    }

    @Override
    public void refresh() {
        classFilter.refresh();
    }

    @Override
    public PointCutFilter filter() {
        return classFilter;
    }

    @Override
    public boolean isTarget(final String className) {
        return true;
    }

    @Override
    public boolean perform(ClassLoader loader, Class classBeingRedefined, byte[] classFileBuffer, final ClassWrapper cw) {
        // Returns false without looking at the class when the setting is off.
        if (!ConfigCache.getBoolean("enable_jdbc_vendor_wrapper")) return false;
        if (!filter().allow(cw)) return false;
        return patchConstructors(cw);
    }

    private boolean patchConstructors(ClassWrapper classWrapper) {
        return patchExecutor.patchConstructor(classWrapper, new PatchCallback() {

            @Override
            public boolean condition(MethodWrapper methodWrapper, ClassWrapper cw, MethodFilter methodFilter) {
                // Both parts must hold, so a constructor that takes arguments never qualifies,
                // even though its name is <init>.
                return MethodFilter2.matchesMethodName(cw, methodWrapper, "<init>") && methodWrapper.method.desc.equals("()V");
            }

            @Override
            public boolean patch(MethodWrapper mw, Patch pointcut, ClassWrapper cw) {
                // This patch is given only the class wrapper, not the matched method wrapper.
                return pointcut.patch(cw);
            }
        });
    }
}
