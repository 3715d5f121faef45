/*
 * Both isA overloads read the setting on each call, so changing it takes effect at once; allow
 * still rejects names that the inherited ignore check flags.
 */
package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * Matches every class while the enable_deploy_event_trace setting is on.
 */
public class DeployWarFilter extends AbstractFilter {

    @Override
    public boolean isA(final ClassWrapper cw) {
        return ConfigCache.getBoolean("enable_deploy_event_trace");
    }

    @Override
    public boolean isA(String className) {
        return ConfigCache.getBoolean("enable_deploy_event_trace");
    }
}
