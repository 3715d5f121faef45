/*
 * Static pass-throughs to the native CPU readings in SysJni; isInitialize reports SysJni.INIT_OK,
 * and each getter returns SysJni's figure unchanged, passing any array straight through.
 */
package aries.control.jni;

/**
 * The CPU figures of the native library, through SysJni.
 */
public class JNIWrapper {

    private JNIWrapper() {
    }

    public static boolean isInitialize() {
        return SysJni.INIT_OK;
    }

    public static float getProcCpu() {
        return SysJni.getProcCpu();
    }

    public static float getSysCpu(float[] cpu) {
        return SysJni.getSysCpu(cpu);
    }

    public static float getPhysicalSysCpu(float[] cpu) {
        return SysJni.getPhysicalSysCpu(cpu);
    }
}
