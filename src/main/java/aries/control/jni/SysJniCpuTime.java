/*
 * Holds five CPU time counters filled by the native methods and derives their total and busy
 * percentage.
 */
package aries.control.jni;

public class SysJniCpuTime {
    public long user;
    public long system;
    public long nice;
    public long wait;
    public long idle;

    public long GetTotalCpuTime() {
        long r = user + system + nice + wait + idle;
        // A zero total is reported as 1 so that callers dividing by it never divide by zero.
        return r == 0 ? 1 : r;
    }

    public void Clear() {
        idle = wait = nice = system = user = 0;
    }
    
    public float GetCpuUsage() {
        float totalCpuTime = (float)GetTotalCpuTime();
        // Example: total 100 with idle 60 gives (100 - 60) / 100 * 100 = 40.
        return (float)((totalCpuTime - idle) / totalCpuTime * 100);
    }

    /**
     * Returns this minus the argument, field by field, despite the parameter name.
     */
    public SysJniCpuTime Substract(SysJniCpuTime from) {
        SysJniCpuTime r = new SysJniCpuTime();
        r.user = user - from.user;
        r.system = system - from.system;
        r.nice = nice - from.nice;
        r.wait = wait - from.wait;
        r.idle = idle - from.idle;
        return r;
    }

}
