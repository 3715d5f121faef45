/*
 * Abstract base for RMI tracing. isRmiTraceable accepts a class only when trace_rmi is on, the
 * class is neither java.rmi.Remote itself nor in javax.ejb., and its interfaces include
 * java.rmi.Remote but none from javax.ejb.
 */
package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;

public abstract class AbstractRmiFilter extends AbstractFilter {

    @Override
    public boolean allow(final ClassWrapper cw) {
        // the ignore check is skipped here
        return isA(cw);
    }

    /**
     * @return true if {@link ClassWrapper} object is RMI-traceable class
     */
    boolean isRmiTraceable(final ClassWrapper cw) {
        // The setting is read on each call, so turning trace_rmi off takes effect without
        // rebuilding the filter.
        return ConfigCache.getBoolean("trace_rmi")
                && !(cw.getClassName().equals("java.rmi.Remote") || cw.getClassName().startsWith("javax.ejb."))
                && isRemoteCandidate(cw);
    }

    /**
     * Any javax.ejb interface stops the scan and makes the result false, so the Remote loop runs
     * only for non-EJB classes. A failure while collecting interfaces is logged at debug level and
     * also gives false.
     */
    private boolean isRemoteCandidate(final ClassWrapper cw) {
        boolean javaxEjb = false;
        boolean rmiRemote = false;
        try {
            final String[] itfs = ASMUtil.getAllInterfaceNames(cw);
            for (final String itf : itfs) {
                if (itf.startsWith("javax.ejb")) {
                    javaxEjb = true;
                    break;
                }
            }

            // do NOT need check RMI if EJB3 found.
            if (!javaxEjb) {
                for (final String itf : itfs) {
                    if (itf.equals("java.rmi.Remote")) {
                        rmiRemote = true;
                        break;
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // ignore this class
            Logger.debug("I001", e.getMessage());
            return false;
        } catch (Exception ignore) {
            Logger.debug("I001", ignore);
            return false;
        }

        return !javaxEjb && rmiRemote;
    }
}
