package aries.control.bci.filter;

import aries.control.PointCutFilter;
import aries.control.bci.ASMPointCutUtil;
import aries.control.rule.ClassRedefineUtil;
import aries.control.rule.MethodFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * Filter of the custom method point cut, driven by the profile_custom_ignore_* settings.
 */
public class CustomMethodPointCutFilter extends AbstractFilter implements PointCutFilter {
    /** rule matched for the last checked class */
    private MethodFilter classRule = null;

    public CustomMethodPointCutFilter() {
        refresh();
    }

    @Override
    public void refresh() {
        initMatchers(
                "profile_custom_ignore_class",
                "profile_custom_ignore_super",
                "profile_custom_ignore_interface",
                "profile_custom_ignore_pattern"
        );
    }

    /**
     * check ClassWrapper whether should being ignored.
     * <p>
     * <em>use matched class rule result({@link MethodFilter} object) to check method Wrapper.</em>
     */
    @Override
    public boolean ignore(final ClassWrapper cw) {
        if (!ClassRedefineUtil.isNonAnonymous(cw.getClassName())) {
            return true;
        }

        final MethodFilter mf = useFastPointCut ? matchClassName(cw.getClassName()) : matchClass(cw);
        this.classRule = mf;
        return null != mf && mf.isEmpty();
    }

    @Override
    public boolean ignore(final MethodWrapper mw) {
        return (null != classRule && !classRule.isEmpty()   // rule is empty, ignore all methods
                && ASMPointCutUtil.isMethodOk(mw, classRule));    // match a traceable method
    }

    @Override
    public boolean isA(final ClassWrapper cw) {
        // 'Wildcard Mode' - All class example always matched
        return true;
    }

    @Override
    public boolean isA(final String className) {
        // 'Wildcard Mode' - All class example always matched
        return true;
    }
}
