package aries.base;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Method;

/**
 * The agent's own view of the process and system resources: the CPU figures the monitors store, the memory figures
 * read on demand, and the error type of the last resource failure.
 */
public class InternalResourceMonitor {

	private static final InternalResourceMonitor instance = new InternalResourceMonitor();

	private volatile short errorType;
	private volatile float procCpu;
	private volatile float[] systemCpuDetail = new float[0];

	public static InternalResourceMonitor getInstance() {
		return instance;
	}

	public short getErrorType() {
		return errorType;
	}

	public void setErrorType(short errorType) {
		this.errorType = errorType;
	}

	public float getProcCpu() {
		return procCpu;
	}

	public void setProcCpu(float procCpu) {
		this.procCpu = procCpu;
	}

	public float[] getSystemCpuDetail() {
		return systemCpuDetail;
	}

	/** stores the fractions the CPU sources give as percents */
	public void setSystemCpuDetail(float[] detail) {
		float[] percents = new float[detail == null ? 0 : detail.length];
		for (int i = 0; i < percents.length; i++)
			percents[i] = detail[i] * 100;
		this.systemCpuDetail = percents;
	}

	/** heap committed, in MB */
	public float getHeapTotal() {
		return toMB(heap().getCommitted());
	}

	/** heap used, in MB */
	public float getHeapUsed() {
		return toMB(heap().getUsed());
	}

	/** physical memory, in MB (0 when the VM does not tell) */
	public float getSystemMemoryTotal() {
		return toMB(osLong("getTotalPhysicalMemorySize"));
	}

	/** physical memory in use, in MB (0 when the VM does not tell) */
	public float getSystemMemoryUsed() {
		long total = osLong("getTotalPhysicalMemorySize");
		long free = osLong("getFreePhysicalMemorySize");
		return total <= 0 ? 0 : toMB(total - free);
	}

	private static MemoryUsage heap() {
		return ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
	}

	private static long osLong(String name) {
		try {
			OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
			Class itf = Class.forName("com.sun.management.OperatingSystemMXBean");
			if (!itf.isInstance(os))
				return 0;
			Method m = itf.getMethod(name, new Class[0]);
			return ((Long) m.invoke(os, new Object[0])).longValue();
		} catch (Throwable t) {
			return 0;
		}
	}

	private static float toMB(long bytes) {
		return bytes / 1024f / 1024f;
	}
}
