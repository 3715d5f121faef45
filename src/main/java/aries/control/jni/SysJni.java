/*
 * Wraps the SysJniImpl natives so that each public method first asserts INIT_OK. For the CPU
 * methods, a non-negative native result is returned directly. A negative result means usage has to
 * be computed from the difference between this call's counters and the snapshot kept from the
 * previous call. Those snapshots are static fields shared by every caller. The first call on a
 * fallback path only stores a baseline, and later results depend on how much time passed since the
 * previous call.
 */
package aries.control.jni;

import aries.util.Assertion;

public class SysJni {
    public static boolean INIT_OK = false;
    
    /**
     * Baseline counters for the fallback path of getSysCpu.
     */
    private static SysJniCpuTime cpuSnapshot = null;
    
    /**
     * Set together with prevSysCpu by getProcCpu; both must be non-null before a process delta is
     * computed.
     */
    private static SysJniCpuTime prevProcCpu = null;
    
    // previous snapshot used by getPhysicalSysCpu
    private static SysJniCpuTime prevPhysicalSysCpu = null;
    
    private static SysJniCpuTime prevSysCpu = null;
    
    static {
        // Reading SysJniImpl.INIT_OK runs SysJniImpl's static initializer, which loads the
        // library; the value is copied once and later changes are not seen.
        INIT_OK = SysJniImpl.INIT_OK;
    }
    
    private static SysJniCpuTime prevCpuTimeB = null;
    
    private static SysJniCpuTime prevCpuTimeC = null;
    
    public static int getPid() {
        Assertion.check(INIT_OK);
        return SysJniImpl.getPid();
    }
    
    public static int getNCpu() {
        Assertion.check(INIT_OK);
        return SysJniImpl.getNCpu();
    }
    
    public static long getSysMem() {
        Assertion.check(INIT_OK);
        return SysJniImpl.getSysMem();
    }
    
    public static long getSysFreeMem() {
        Assertion.check(INIT_OK);
        return SysJniImpl.getSysFreeMem();
    }
    
    public static long getProcMem() {
        Assertion.check(INIT_OK);
        return SysJniImpl.getProcMem();
    }
    
    public static int kill3() {
        Assertion.check(INIT_OK);
        return SysJniImpl.kill3();
    }
    
    public static long getCurrentThreadCpuTime() {
        Assertion.check(INIT_OK);
        return SysJniImpl.getCurrentThreadCpuTime();
    }
    
    /**
     * Subtracts cpu2 from cpu3 and fills cpu[0..4] with each field's share of the total delta. It
     * returns the busy percentage. Example: deltas user 30, system 10, nice 0, wait 0, idle 60
     * give {0.3, 0.1, 0, 0, 0.6} and a result of 40. A zero total becomes 1 through
     * GetTotalCpuTime.
     */
    private static float cpuUsageDelta(float[] cpu, SysJniCpuTime cpu2, SysJniCpuTime cpu3) {
        SysJniCpuTime deltaCpu = cpu3.Substract(cpu2);
        float totalCpuTime = deltaCpu.GetTotalCpuTime();
        cpu[0] = deltaCpu.user / totalCpuTime;
        cpu[1] = deltaCpu.system / totalCpuTime;
        cpu[2] = deltaCpu.nice / totalCpuTime;
        cpu[3] = deltaCpu.wait / totalCpuTime;
        cpu[4] = deltaCpu.idle / totalCpuTime;
        return deltaCpu.GetCpuUsage();
    }

    /**
     * Uses the absolute counters rather than deltas; when they sum to zero the array is left
     * unchanged.
     */
    private static void fillCpuRatios(float[] cpu, SysJniCpuTime cpu2) {
        float totalCpuTime = (float)(cpu2.user + cpu2.system + cpu2.nice + cpu2.wait + cpu2.idle);
        if(totalCpuTime > 0) {
            cpu[0] = cpu2.user / totalCpuTime;
            cpu[1] = cpu2.system / totalCpuTime;
            cpu[2] = cpu2.nice / totalCpuTime;
            cpu[3] = cpu2.wait / totalCpuTime;
            cpu[4] = cpu2.idle / totalCpuTime;
        }
    }
    
    /**
     * The cpu array must hold at least five elements; it is filled only when a value other than -1
     * is returned.
     */
    public static float getSysCpu(float[] cpu) {
        Assertion.check(INIT_OK);
        SysJniCpuTime cpu2 = new SysJniCpuTime();
        float sysCpu = SysJniImpl.getSysCpu(cpu2);
        if (sysCpu >= 0) {
            fillCpuRatios(cpu, cpu2);
            return sysCpu;
        } 
        else {
            if (cpuSnapshot == null) {
                // First fallback call: store the baseline, leave cpu untouched and report -1.
                cpuSnapshot = cpu2;
                return -1;
            }
            float sysDeltaCpu = cpuUsageDelta(cpu, cpuSnapshot, cpu2);
            cpuSnapshot = cpu2;
            return sysDeltaCpu;
        }
    }
    
    /**
     * Same flow as getSysCpu, but it uses its own snapshot, so the two methods do not disturb each
     * other's baselines.
     */
    public static float getPhysicalSysCpu(float[] cpu) {
        Assertion.check(INIT_OK);
        SysJniCpuTime cpu2 = new SysJniCpuTime();
        float physicalSysCpu = SysJniImpl.getPhysicalSysCpu(cpu2);
        if (physicalSysCpu >= 0) {
            fillCpuRatios(cpu, cpu2);
            return physicalSysCpu;
        } 
        else  {
            if (prevPhysicalSysCpu == null) {
                prevPhysicalSysCpu = cpu2;
                return -1;
            }
            float sysDeltaCpu = cpuUsageDelta(cpu, prevPhysicalSysCpu, cpu2);
            prevPhysicalSysCpu = cpu2;
            return sysDeltaCpu;
        }
        
    }
    
    /**
     * Returns process CPU percentage, falling back to process time divided by system time between
     * consecutive calls.
     */
    public static float getProcCpu() {
        Assertion.check(INIT_OK);
        SysJniCpuTime cpu1 = new SysJniCpuTime();
        float cpu = SysJniImpl.getProcCpu(cpu1);
        if(cpu >= 0) {
            return cpu;
        }
        SysJniCpuTime cpu2 = new SysJniCpuTime();
        // The percentage returned here is ignored; only the counters are used. This calls the
        // native directly, so cpuSnapshot is not touched.
        SysJniImpl.getSysCpu(cpu2);
        float cpuUsage;
        if(prevProcCpu == null || prevSysCpu == null) {
            // First call, or first after a successful native result: report 0 and store the
            // baselines below.
            cpuUsage = 0;
        }
        else {
            long totalSysCpuDelta = cpu2.Substract(prevSysCpu).GetTotalCpuTime();
            SysJniCpuTime delta = cpu1.Substract(prevProcCpu);
            // Idle is excluded, so only busy process time counts. Example: a process delta of 20
            // against a system delta of 400 gives 5%.
            long totalProcCpuDelta = delta.system + delta.nice + delta.user + delta.wait;
            cpuUsage = ((float)totalProcCpuDelta)/totalSysCpuDelta * 100f;
        }
        
        prevProcCpu = cpu1;
        prevSysCpu = cpu2;
        return cpuUsage;
    }

}
