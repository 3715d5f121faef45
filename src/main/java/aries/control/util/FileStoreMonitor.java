/*
 * Reports the total, unallocated and usable space of each file store through reflection on
 * java.nio.file.FileSystems. This happens only when "trace_file_system" is enabled and the runtime
 * is Java 17 or later. collectStats resolves the reflective handles on its first call after those
 * checks pass, then reads the stores of the default file system on every call. Results are keyed
 * by each store's toString(). When the feature is disabled, the handles stay null, every
 * reflective call yields null, and the map holds only "java.version".
 */
package aries.control.util;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.util.ClassUtility;
import aries.lang.LONGS;
import aries.lang.LONG_STRING;
import aries.lang.TMAP;
import aries.util.SystemProperty;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Collects total, unallocated and usable space of each file store through reflection
 */
public class FileStoreMonitor {

    private static final String fileSystemsClassName = "java.nio.file.FileSystems";

    /**
     * Set in finally, so even a failed initialization is not retried on later calls.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    
    private Method getFileStoresMethod;
    private Method getTotalSpaceMethod;
    private Method getUnallocatedSpaceMethod;
    private Method getUsableSpaceMethod;
    private Object defaultFileSystem;

    private void initReflection() {

        // These checks come before the initialized check, so while the feature is off initialized
        // stays false and the checks are repeated on each call.
        if(!ConfigCache.getBoolean("trace_file_system") ) {
            return;
        }

        if(!SystemProperty.isJava17Plus) {
            return;
        }

        if(initialized.get()) {
            return;
        }

        Logger.info("I001", "java.nio.file.FileSystems initialize.");

        try {
            final Method getDefault = ClassUtility.getMethodOrNull(fileSystemsClassName, "getDefault");
            defaultFileSystem = getDefault.invoke(null);
            // findMethod walks up the superclasses using getMethod, which also finds inherited
            // public methods.
            getFileStoresMethod = findMethod(defaultFileSystem.getClass(), "getFileStores");

            @SuppressWarnings("unchecked")
            Iterable<Object> roots = (Iterable<Object>) invokeQuietly(getFileStoresMethod, defaultFileSystem);
            if(roots == null){
                return;
            }

            // The handles are overwritten for each store, so the last store's class decides them;
            // invokeQuietly returns null for stores whose class does not match.
            for(Object root : roots) {
                getTotalSpaceMethod = findMethod(root.getClass(), "getTotalSpace");
                getUnallocatedSpaceMethod = findMethod(root.getClass(), "getUnallocatedSpace");
                getUsableSpaceMethod = findMethod(root.getClass(), "getUsableSpace");
            }
        } catch (Exception e) {
            Logger.info("I001", e);
        } finally {
            // Runs even after an exception or an empty store list, marking initialization as done.
            initialized.set(true);
        }
    }

    public TMAP collectStats() {
        initReflection();
        return collectStatsSafe();
    }

    private TMAP collectStatsSafe() {
        try {
            return buildStats();
        } catch (Exception e) {
            Logger.info("I001", e);
            return new TMAP();
        }
    }

    private TMAP buildStats() {
        TMAP infoTable = new TMAP();
        infoTable.put("java.version", new LONG_STRING(SystemProperty.java_version));
        @SuppressWarnings("unchecked")
        Iterable<Object> fileStoresIterable = (Iterable<Object>) invokeQuietly(getFileStoresMethod, defaultFileSystem);
        if(fileStoresIterable == null) {
            return infoTable;
        }
        for(Object store : fileStoresIterable) {
            LONGS longs = readStore(store);
            // Stores with a total of 0 are omitted, including stores whose read failed and was
            // turned into 0.
            if(longs.get(0) > 0) {
                // Stores with the same toString() overwrite each other.
                infoTable.put(store.toString(), longs);

            }
        }
        return infoTable;
    }

    private LONGS readStore(Object store) {
        LONGS stats = new LONGS(3);
        // The slots are fixed: 0 total, 1 unallocated, 2 usable.
        stats.set(0, toLong(invokeQuietly(getTotalSpaceMethod, store)));
        stats.set(1, toLong(invokeQuietly(getUnallocatedSpaceMethod, store)));
        stats.set(2, toLong(invokeQuietly(getUsableSpaceMethod, store)));
        return stats;
    }

    private long toLong(Object o) {
        // A null or non-Long result counts as 0.
        if(o instanceof Long) {
            return (Long) o;
        }
        return 0;
    }

    private Method findMethod(Class<?> target, String methodName) {
        if(target == null) {
            return null;
        }
        for(Class<?> c = target; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getMethod(methodName);
                // setAccessible can throw on Java 17 for classes in closed modules; the exception
                // is caught and the superclass is tried next.
                method.setAccessible(true);
                return method;
            } catch (Exception e) {
                Logger.trace("I001", e);
            }
        }
        return null;
    }

    private Object invokeQuietly(Method method, Object subject) {
        // Covers a null handle, a null subject and a subject of the wrong class, because
        // isInstance(null) is false.
        if(method == null || !method.getDeclaringClass().isInstance(subject)) {
            return null;
        }
        try {
            return method.invoke(subject);
        } catch (IllegalArgumentException e) {
            Logger.debug("I001", e);
            initReflection();
        } catch (IllegalAccessException e) {
            Logger.debug("I001", e);
            initReflection();
        } catch (Exception e) {
            Logger.trace("I001", e);
        }
        return null;
    }

}
