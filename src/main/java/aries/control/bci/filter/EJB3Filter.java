/*
 * Selects session bean classes for EJB3 tracing: isA looks for javax.ejb.Stateless or
 * javax.ejb.Stateful among the class annotations. allow and access add the rule that exactly one
 * of profile_service_class and profile_externalcall_class lists @EJB3, with allow needing the
 * external call key and access the service key.
 */
package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.PointCutFilter;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.rule.RuleTable;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * EJB3Filter implements PointCutFilter, matching classes annotated as Stateless or Stateful.
 */
public class EJB3Filter extends AbstractFilter implements PointCutFilter {
    /** output only once */
    private boolean ejbInfoLogged = false;
    /**
     * Replaced by each isA(ClassWrapper) call, so an array given to the constructor lasts only
     * until the first check.
     */
    private String[] ejbAnnotations = null;

    public EJB3Filter() {
        // nothing
    }

    public EJB3Filter(String[] ejbAnnotations) {
        this.ejbAnnotations = ejbAnnotations;
    }

    @Override
    public boolean allow(final ClassWrapper cw) {
        return !ignore(cw) && isEjbTraceEnabled() && isA(cw) && hasEjbExternalProfile();
    }

    @Override
    public boolean ignore(final ClassWrapper cw) {
        return false;
    }

    @Override
    public boolean isA(final ClassWrapper cw) {
        this.ejbAnnotations = ASMUtil.getAnnotations(cw);
        // Names containing $$$ are skipped even when annotated.
        if (!cw.getClassName().contains("$$$") && ejbAnnotations != null) {
            for (final String annotation : ejbAnnotations) {
                if ("javax.ejb.Stateless".equals(annotation) || "javax.ejb.Stateful".equals(annotation)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean isA(String className) {
        // A bare name never matches, since the check needs the class annotations.
        return false;
    }

    public boolean access(final ClassWrapper cw) {
        return isEjbTraceEnabled() && isA(cw) && hasEjbServiceProfile();
    }

    /**
     * @return true if profile_service_class contains @EJB3.
     */
    private boolean hasEjbServiceProfile() {
        // config service Profiler key: profile_service_class
        return ConfigCache.getValues("profile_service_class").length != 0
                && RuleTable.createFromNames(ConfigCache.getValues("profile_service_class")).containsKey("@EJB3");
    }

    /**
     * @return true if profile_externalcall_class contains @EJB3.
     */
    private boolean hasEjbExternalProfile() {
        // config external call Profiler key: profile_externalcall_class
        return ConfigCache.getValues("profile_externalcall_class").length != 0
                && RuleTable.createFromNames(ConfigCache.getValues("profile_externalcall_class")).containsKey("@EJB3");
    }

    private boolean isEjbTraceEnabled() {
        // Listing @EJB3 under both keys turns EJB3 tracing off entirely. The same flag guards both
        // messages, so whichever is logged first is the only one this instance ever logs.
        if (hasEjbServiceProfile() && hasEjbExternalProfile()) {
            if (!ejbInfoLogged) {
                Logger.info("I001", "Do not use @EJB3 option profile_service and profile_externalcall at the same time.");
                ejbInfoLogged = true;
            }
            return false;
        }

        // Each call reads the config again, so the profile checks are rebuilt on every allow or
        // access.
        final boolean enable = hasEjbServiceProfile() || hasEjbExternalProfile();
        if (enable && !ejbInfoLogged) {
            Logger.info("I001", "Enable EJB3 Trace.");
            ejbInfoLogged = true;
        }
        return enable;
    }

}
