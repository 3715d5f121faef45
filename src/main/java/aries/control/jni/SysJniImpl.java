/*
 * Loads the native library when the class is first initialized. It locates a file with the "sys-"
 * prefix through NativeUtil and sets INIT_OK only after a successful load. Every method is native
 * and is bound by that library.
 */
package aries.control.jni;

import aries.base.log.Logger;
import aries.base.util.BaseConfigureUtils;

import java.security.AccessControlException;

public class SysJniImpl {

    public static boolean INIT_OK = false;

    static {
        try {
            String path = NativeUtil.findLibrary("sys-");
            if(path == null) {
                Logger.info("I001","no native lib on '" + BaseConfigureUtils.getAgentLibraryPath("libs"));
            } else {
                // Runtime.load takes an absolute path, which findLibrary returns.
                Runtime.getRuntime().load(path);
                INIT_OK = true;
                Logger.info("I001","native lib '" + path + "' loaded");
            }
        } catch (AccessControlException e) {
            Logger.debug("D013",e.getMessage());
        } catch (Throwable e) {
            // Any other failure, including a link error from a library built for the wrong
            // platform, is logged and leaves INIT_OK false.
            Logger.info("I001",e);
        }
    }

    public static native int getPid();

    public static native int getNCpu();

    public static native long getSysMem();

    public static native long getSysFreeMem();

    public static native long getProcMem();

    public static native long getCurrentThreadCpuTime();

    public static native int kill3();

    public static native float getSysCpu(SysJniCpuTime cpu);

    public static native float getProcCpu(SysJniCpuTime cpu);

    public static native float getPhysicalSysCpu(SysJniCpuTime cpu);

    public static native float getPhysicalProcCpu(SysJniCpuTime cpu);

    public static native int getCoreCpu(float[] cpus, SysJniCpuTime[] times);

    public static native int getPhysicalCoreCpu(float[] cpus, SysJniCpuTime[] times);
}
