/*
 * Wraps a Runnable so that a RuntimeException it throws is logged at debug level and not rethrown;
 * Errors still propagate.
 */
package aries.control.config2;

import aries.base.log.Logger;

public class SafeRunnable {
    public static Runnable wrapSafely(final Runnable runnable) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    Logger.debug(e);
                }
            }
        };
    }
}
