/*
 * Reports system and process CPU usage through one CpuSource that isActive picks: the procfs
 * reader first, then JMX, then the native JNI module. recordPerformance fills a detail array and
 * stores system usage as value 402 and process usage as 401. It also updates
 * InternalResourceMonitor and, outside JMX mode with nonzero details, sends an encoded CPU
 * breakdown as raw data. isActive must run before recordPerformance; with no source chosen,
 * recording does nothing.
 */
package aries.control.monitor.system;

import aries.base.AgentSendPriority;
import aries.base.InternalResourceMonitor;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.PerformanceMonitor;
import aries.control.jni.JNIWrapper;
import aries.runtime.PerformanceData;
import aries.runtime.RawDataSender;
import aries.runtime.jmx.ThreadCpuProbe;
import aries.runtime.recorder.dump.MessageCodec;
import aries.util.ImmutableByteArray;
import aries.util.SystemProperty;

import java.io.File;
import java.util.Arrays;

public class CpuMonitor implements PerformanceMonitor {
	private enum CpuMode {
		None, JMX, PROC, JNI;
	}

	private CpuMode mode = CpuMode.None;
	private CpuSource source;

	private float cpuDetail[] = new float[CpuSource.DETAIL_SIZE];

	/**
	 * @see aries.control.PerformanceMonitor#isActive()
	 */
	public boolean isActive() {
		// 1. /proc/pid/stat Mode
		int pid = ThreadCpuProbe.getPid();
		if (pid > 0) {
			File statFile = new File("/proc/" + pid + "/stat");
			if (statFile.exists()) {
				source = new ProcStatCpuSource(pid);
				// check CPU source
				source.getSystemCpuPercent(cpuDetail);
				if (source.getSystemCpuPercent(cpuDetail) > -1f) {
					mode = CpuMode.PROC;
					Logger.info("I005", "CPU : loaded the procstat(" + pid
							+ ") ");
					return true;
				}
			}
		}

		// 2. JMX Mode
		if (!JNIWrapper.isInitialize() && SystemProperty.isJava16Plus
				&& ConfigCache.getBoolean("enable_jmx_for_system_resource")) {
			try {
				source = new JmxCpuSource();
				if (source.getSystemCpuPercent(cpuDetail) > -1f
						&& source.getProcessCpuPercent() > -1f) {
					mode = CpuMode.JMX;
					Logger.info("I003", "CPU : loaded jmx for "
							+ SystemProperty.java_vm_name + "("
							+ SystemProperty.java_vm_version + ")");
					return true;
				}
			} catch (NoClassDefFoundError e) {
				Logger.info("D003", "CPU : not support jmx "
						+ SystemProperty.java_vm_name + "("
						+ SystemProperty.java_vm_version + ")");
				Logger.debug("D003", e.getMessage());
			}
		}

		// 3. JNI Mode
		if (JNIWrapper.isInitialize()) {
			source = new JniCpuSource();
			mode = CpuMode.JNI;
			Logger.info("I007", "CPU : loaded JNI CPU module");
		}

		// When both procfs and JMX fail, the result depends only on whether the native module is
		// initialized.
		return JNIWrapper.isInitialize();
	}

	/**
	 * @see aries.control.PerformanceMonitor#recordPerformance(aries.runtime.PerformanceData)
	 */
	public void recordPerformance(PerformanceData data) {
		if (source == null) {
			return;
		}

		// Clearing the array leaves zeros in any slot the source does not write; the JMX source
		// writes none, so its sum stays 0.
		Arrays.fill(cpuDetail, 0.0f);

		final float sysCpu = source.getSystemCpuPercent(cpuDetail);
		final float procCpu = source.getProcessCpuPercent();
		if (sysCpu >= 0f) {
			InternalResourceMonitor.getInstance()
					.setSystemCpuDetail(cpuDetail);
			data.set((short) 402, sysCpu);

			float sum = 0.0f;
			for (float f : cpuDetail) {
				sum += f;
			}

			if (mode != CpuMode.JMX && sum > 0.0f) {
				ImmutableByteArray segment = MessageCodec.encodeCpu(
						cpuDetail[3], cpuDetail[2], cpuDetail[0], cpuDetail[1]);
				RawDataSender.send(AgentSendPriority.ESSENTIAL_HIGH, 12,
						segment);
			}
		}

		if (procCpu >= 0f) {
			InternalResourceMonitor.getInstance().setProcCpu(procCpu);
			data.set((short) 401, procCpu);
		}

	}

	/**
	 * @see aries.control.PerformanceMonitor#getPriority()
	 */
	public int getPriority() {
		// The ThrottledMonitor wrapper therefore runs this at most once per second.
		return 1;
	}

}
