package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.control.PointCutFilter;
import aries.control.rule.ClassRedefineUtil;
import aries.control.rule.MethodFilter;
import aries.control.rule.PatternRuleTable;
import aries.control.rule.RuleTable;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * Patch Object Filter
 */
public abstract class AbstractFilter implements PointCutFilter {
    /** pointcut class filter, {@code element = ClassName}*/
    private RuleTable classMatcher = null;

    /** pointcut super class filter, {@code element = ClassName}*/
    private RuleTable superMatcher = null;

    /** pointcut interface filter, {@code element = ClassName}*/
    private RuleTable interfaceMatcher = null;

    /** pointcut class pattern filter, {@code element = ClassName Pattern}*/
    private PatternRuleTable patternMatcher = null;

    boolean useFastPointCut = ConfigCache.getBoolean("_use_fast_pointcut_for_performance");

    void initMatchers(final String classTarget, final String superTarget, final String iTarget,
                      final String patternTarget) {
        initMatchers(classTarget, superTarget, iTarget, patternTarget, useFastPointCut);
    }

    /**
     * @param classTarget config key of the class rules
     * @param superTarget config key of the super class rules
     * @param iTarget config key of the interface rules
     * @param patternTarget config key of the class pattern rules
     * @param isFastPointCut if true, the super class and interface rules are not loaded
     */
    private void initMatchers(final String classTarget, final String superTarget, final String iTarget,
                              final String patternTarget, boolean isFastPointCut) {
        // class
        classMatcher = RuleTable.createFromNames(ConfigCache.getValues(classTarget));

        // class pattern
        patternMatcher = PatternRuleTable.createFromPatterns(ConfigCache.getValues(patternTarget));

        if (isFastPointCut) {
            return;
        }
        // super
        superMatcher = RuleTable.createFromNames(ConfigCache.getValues(superTarget));
        // interface
        interfaceMatcher = RuleTable.createFromNames(ConfigCache.getValues(iTarget));

    }

    MethodFilter matchClass(ClassWrapper cw) {
        // class
        final MethodFilter mfClass = matchClassName(cw.getClassName());
        if (null != mfClass) {
            return mfClass;
        }

        if (useFastPointCut) {
            return null;
        }

        // super
        final MethodFilter mfSuper = isUsable(superMatcher) ? superMatcher.findRuleByNames(cw.getAllSuperClassNames()) : null;
        if (null != mfSuper) {
            return mfSuper;
        }

        // interface
        final MethodFilter mfIFC = isUsable(interfaceMatcher) ? interfaceMatcher.findRuleIn(cw.getAllInterfaceNames()) : null;
        if (null != mfIFC) {
            return mfIFC;
        }

        return null;
    }

    MethodFilter matchClassName(String className) {
        // pattern
        final MethodFilter mfPattern = isUsable(patternMatcher) ? patternMatcher.findRule(className) : null;
        if (null != mfPattern) {
            return mfPattern;
        }

        // class
        final MethodFilter mfClass = isUsable(classMatcher) ? classMatcher.getRule(className) : null;
        if (null != mfClass) {
            return mfClass;
        }

        return null;
    }

    private boolean isUsable(final RuleTable ruleTable) {
        return (ruleTable != null) && !ruleTable.isEmpty();
    }

    @Override
    public void refresh() {
        // do nothing
    }

    @Override
    public boolean allow(final ClassWrapper cw) {
        return !ignore(cw) && isA(cw);
    }

    @Override
    public boolean allow(final String className) {
        return !isIgnored(className) && isA(className);
    }

    @Override
    public boolean ignore(final ClassWrapper cw) {
        return isIgnored(cw.getClassName());
    }

    private boolean isIgnored(final String className) {
        return !ClassRedefineUtil.isNonAnonymous(className);
    }

    @Override
    public boolean ignore(final MethodWrapper mw) {
        return false;
    }

    @Override
    public boolean isA(final ClassWrapper cw, byte[] b) {
        return isA(cw);
    }

    @Override
    public boolean isA(final String className, byte[] b) {
        return isA(className);
    }
}
