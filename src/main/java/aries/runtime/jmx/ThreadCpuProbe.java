package aries.runtime.jmx;

import aries.base.log.Logger;
import aries.util.JMXManagementFactory;

import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;

public class ThreadCpuProbe {
	private static ThreadMXBean threadBean;
	static {
		threadBean = JMXManagementFactory.getThreadMXBeanOrNull();
	}

	/**
	 * 
	 * @return CPU time of the current thread in ms, 0 if unavailable
	 */
	public static long getCurrentCpuTime() {
		if (threadBean != null) {
			try {
				return threadBean.getCurrentThreadCpuTime() / 1000000L;
			} catch (Exception e) {
				Logger.debug("I001", e.getMessage());
			}
		}
		return 0;
	}
	
	
	private static int pid = -1; 
	public static int getPid() {
		if(pid > 0) {
			// cached after the first successful lookup
			return pid;
		}
		
		RuntimeMXBean runtimeMXBean = JMXManagementFactory.getRuntimeMXBeanOrNull();
		if(runtimeMXBean == null) {
			return pid;
		}
		
		String name = runtimeMXBean.getName();
		int index = name.indexOf("@");
		try {
			if (index > 0) {
				pid = Integer.parseInt(name.substring(0, index));
			}
		} catch (Exception e) {
			Logger.debug("I001", e.getMessage());
		}
		return pid;
	}


	
	/**
	 * Returns the CPU time of the given thread in ms, 0 if unavailable.
	 */
	public static long getThreadCpuTime(Thread thread) {
		if (threadBean != null) {
			try {
				return threadBean.getThreadCpuTime(thread.getId()) / 1000000L;
			} catch (Exception e) {
				Logger.debug("I001", e.getMessage());
			}
		}
		return 0;
	}
}
