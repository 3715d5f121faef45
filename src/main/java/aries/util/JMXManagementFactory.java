/*
 * Wraps the platform management accessors so that each bean or bean list is fetched anew on every
 * call, with failures remembered per accessor. The first Exception or UnsatisfiedLinkError from an
 * accessor sets that accessor's own static flag, is logged twice (message as a warning, throwable
 * as an error), and yields null. From then on every call to that accessor returns null at once
 * without retrying, so callers must always handle null. getAvailableProcessors builds on the
 * operating-system accessor and falls back to 1.
 */
package aries.util;

import aries.logger.CommonLogger;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class JMXManagementFactory {
    /**
     * Failure flags are static and shared by all threads, one per accessor, and nothing here
     * resets them, so a single failure disables that accessor for the life of the class.
     */
    private static AtomicBoolean threadMXBeanFailed = new AtomicBoolean(false);
    private static AtomicBoolean runtimeMXBeanFailed = new AtomicBoolean(false);
    private static AtomicBoolean memoryMXBeanFailed = new AtomicBoolean(false);
    private static AtomicBoolean memoryPoolMXBeansFailed = new AtomicBoolean(false);
    private static AtomicBoolean garbageCollectorMXBeansFailed = new AtomicBoolean(false);
    private static AtomicBoolean operatingSystemMXBeanFailed = new AtomicBoolean(false);

    public static ThreadMXBean getThreadMXBeanOrNull() {
        try {
            // The flag is checked before touching ManagementFactory, so a known-broken accessor
            // costs only one atomic read and logs nothing further.
            if (threadMXBeanFailed.get())
                return null;
            return ManagementFactory.getThreadMXBean();
        } catch (Exception e) {
            threadMXBeanFailed.set(true);
            CommonLogger.warn(e.getMessage());
            CommonLogger.error(e);
            return null;
        } catch (UnsatisfiedLinkError e) {
            threadMXBeanFailed.set(true);
            CommonLogger.warn(e.getMessage());
            CommonLogger.error(e);
            return null;
        }
    }

    public static RuntimeMXBean getRuntimeMXBeanOrNull() {
        try {
            if (runtimeMXBeanFailed.get())
                return null;
            return ManagementFactory.getRuntimeMXBean();
        } catch (Exception e) {
            runtimeMXBeanFailed.set(true);
            CommonLogger.warn(e.getMessage());
            CommonLogger.error(e);
            return null;
        } catch (UnsatisfiedLinkError e) {
            runtimeMXBeanFailed.set(true);
            CommonLogger.warn(e.getMessage());
            CommonLogger.error(e);
            return null;
        }
    }

    public static MemoryMXBean getMemoryMXBeanOrNull() {
        try {
            if (memoryMXBeanFailed.get())
                return null;
            return ManagementFactory.getMemoryMXBean();
        } catch (Exception e) {
            memoryMXBeanFailed.set(true);
            CommonLogger.warn(e.getMessage());
            CommonLogger.error(e);
            return null;
        } catch (UnsatisfiedLinkError e) {
            memoryMXBeanFailed.set(true);
            CommonLogger.warn(e.getMessage());
            CommonLogger.error(e);
            return null;
        }
    }

    /**
     * Raw List; on success its elements are the library's MemoryPoolMXBean instances.
     */
    public static List getMemoryPoolMXBeansOrNull() {
        try {
            if (memoryPoolMXBeansFailed.get())
                return null;
            return ManagementFactory.getMemoryPoolMXBeans();
        } catch (Exception e) {
            memoryPoolMXBeansFailed.set(true);
            CommonLogger.warn(e.getMessage());
            CommonLogger.error(e);
            return null;
        } catch (UnsatisfiedLinkError e) {
            memoryPoolMXBeansFailed.set(true);
            CommonLogger.warn(e.getMessage());
            CommonLogger.error(e);
            return null;
        }
    }

    /**
     * Raw List; on success its elements are the library's GarbageCollectorMXBean instances.
     */
    public static List getGarbageCollectorMXBeansOrNull() {
        try {
            if (garbageCollectorMXBeansFailed.get())
                return null;
            return ManagementFactory.getGarbageCollectorMXBeans();
        } catch (Exception e) {
            garbageCollectorMXBeansFailed.set(true);
            CommonLogger.warn(e.getMessage());
            CommonLogger.error(e);
            return null;
        } catch (UnsatisfiedLinkError e) {
            garbageCollectorMXBeansFailed.set(true);
            CommonLogger.warn(e.getMessage());
            CommonLogger.error(e);
            return null;
        }
    }

    public static OperatingSystemMXBean getOperatingSystemMXBeanOrNull() {
        try {
            if (operatingSystemMXBeanFailed.get())
                return null;
            return ManagementFactory.getOperatingSystemMXBean();
        } catch (Exception e) {
            operatingSystemMXBeanFailed.set(true);
            CommonLogger.warn(e.getMessage());
            CommonLogger.error(e);
            return null;
        } catch (UnsatisfiedLinkError e) {
            operatingSystemMXBeanFailed.set(true);
            CommonLogger.warn(e.getMessage());
            CommonLogger.error(e);
            return null;
        }
    }

    /**
     * When the operating-system bean is unavailable, the fallback is 1, so this path never reports
     * zero processors.
     */
    public static int getAvailableProcessors() {
        OperatingSystemMXBean bean = JMXManagementFactory.getOperatingSystemMXBeanOrNull();
        if (bean != null) {
            return bean.getAvailableProcessors();
        }
        return 1;
    }
}
