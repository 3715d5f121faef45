package aries.control.monitor.system;

import aries.base.config.ConfigCache;
import aries.control.jni.JNIWrapper;

/**
 * Get CPU usage values by using native CPU sampling library.
 * 
 */
public class JniCpuSource implements CpuSource {
	/**
	 * @see aries.control.monitor.system.CpuSource#getProcessCpuPercent()
	 */
	public float getProcessCpuPercent() {
		return JNIWrapper.getProcCpu();
	}

	/**
	 * @see aries.control.monitor.system.CpuSource#getSystemCpuPercent(float[])
	 */
	public float getSystemCpuPercent(float[] details) {
		if (ConfigCache.getBoolean("use_physical_cpu", false))
			return JNIWrapper.getPhysicalSysCpu(details);
		
		return JNIWrapper.getSysCpu(details);
	}
}
