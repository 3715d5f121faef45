package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.control.PointCutFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * Filter External Call Naming Parameter pointcut.
 * <p>
 * <em>Naming External calling related info by parameter contents.</em>
 */
public class ExternalCallNamingParameterFilter extends AbstractFilter implements PointCutFilter {

    @Override
    public boolean isA(final ClassWrapper cw) {
        return isA(cw.getClassName());
    }

    @Override
    public boolean isA(final String className) {
        return ConfigCache.getValues("profile_externalcall_name_param").length > 0;
    }

}
