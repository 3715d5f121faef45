/*
 * Probes and exposes native heap-inspection methods, enabled only when the
 * "enable_heap_monitoring" setting is true. The static initializer calls one native method as a
 * probe and sets INIT_OK only if that call returns normally. Any Throwable, such as the
 * UnsatisfiedLinkError raised when the natives are not bound, is logged and leaves INIT_OK false.
 * No library is loaded here, so the probe succeeds only if these natives are already bound in the
 * JVM.
 */
package aries.control.jni;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;

public class JvmTiJni {

    /**
     * Written only by the static initializer; callers should check it before calling any native
     * method below.
     */
    public static boolean INIT_OK = false;

    static {
        try {
            if(ConfigCache.getBoolean("enable_heap_monitoring")) {
                // The return value is discarded; the call only proves the native binding works.
                getExaustedResourceInfo();
                INIT_OK = true;
                Logger.info("[JvmTiJni] Orbit heap monitoring module loaded successfully.");
            }
            else {
                INIT_OK = false;
            }
        } 
        catch (Throwable error) {
            // Catching Throwable rather than Exception is what lets a link error reach this
            // branch.
            Logger.info(error);
            INIT_OK = false;
        }
    }
    
    public native static String getTopLoadedClasses(int limit, String filter, String option);
    
    public native static String getTopLoadedObjects(int limit, String filter, String option);
    
    public native static String getTopLoadedObjectsLimit(int limit, int limit2, String filter, String option);
    
    public native static long getObjectSize(Object sth);
    
    public native static int getExaustedResourceInfo();
    
    public native static String getLargeObjectInfo();
    
    public native static String getHeapDump(int type, int filter, String option);
    
    public native static String getHeapDumpFromFile(String fileName, int limit, int max, String option);
    
    public native static boolean dumpHeap(String fileName, int limit, int max, String option);
    
    public native static String getTaggingRetainedObjectList(int tag);
    
    public native static void removeTag();

}
