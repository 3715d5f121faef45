/*
 * Static accessors for the active object that ActiveObjectMeter returns for the calling context.
 * Readers fall back to a shared empty object, so they never see null. setActiveServiceStatusCode
 * writes only when a real object exists.
 */
package aries.runtime.tracer;

public class CurrentActiveObject {

    private CurrentActiveObject() {
    }

    private static ActiveObject current() {
        ActiveObject current = ActiveObjectMeter.getInstance().get();
        if (current == null) {
            return EmptyActiveObjectHolder.EMPTY;
        }
        return current;
    }

    public static byte[] getIpAddress() {
        byte[] ipaddr = current().ipaddr;
        if (ipaddr == null)
            return new byte[0];
        return ipaddr;
    }

    public static long getWmonId() {
        return current().wmonid;
    }

    public static void setActiveServiceStatusCode(int activeServiceStatusCode) {
        ActiveObject current = ActiveObjectMeter.getInstance().get();
        if (current != null)
            current.activeServiceStatusCode = activeServiceStatusCode;
    }

    public static int getActiveServiceStatusCode() {
        return current().activeServiceStatusCode;
    }

    public static String getServiceName() {
        return current().serviceName;
    }

    /**
     * Unlike setActiveServiceStatusCode, this writes through current(), so when nothing is active
     * the value is stored on the shared empty instance.
     */
    public static void setErrorTypeOrZero(short errorTypeOrZero) {
        current().errorTypeOrZero = errorTypeOrZero;
    }
}
