/*
 * Builds thread factories that give every thread the same fixed name and priority and mark it as a
 * daemon. Unless _use_context_class_loader_for_thread is true, each new thread's context class
 * loader is cleared, and the inherited loader is stored in the shared static field, overwritten
 * with each thread created.
 */
package aries.runtime;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory {
    public static ClassLoader savedContextClassLoader;

    public static ThreadFactory newThreadFactory(final String pThreadName, final int pThreadPriority) {
        return new ThreadFactory() {

            public Thread newThread(Runnable pRunnable) {
                Thread thread = new Thread(pRunnable);
                thread.setPriority(pThreadPriority);
                thread.setName(pThreadName);
                thread.setDaemon(true);
                // Read when each thread is created, not when the factory is built.
                if (!ConfigCache.getBoolean("_use_context_class_loader_for_thread")) {
                    try {
                        savedContextClassLoader = thread.getContextClassLoader();
                        thread.setContextClassLoader(null);
                    }
                    catch (SecurityException ignored) {
                        Logger.debug("I001", ignored);
                    }
                }
                return thread;
            }
        };
    }
}
