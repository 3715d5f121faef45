/*
 * Checks for threads deadlocked on object monitors and reports each one once. A report is a text
 * with the thread name and stack, registered under its hash via AgentText, plus short record 1011
 * carrying that hash. Thread names already reported are remembered until a check finds no
 * deadlock, then cleared, so a later deadlock is reported again. getPriority limits checks to one
 * every 30 seconds.
 */
package aries.control.monitor.thread;

import aries.base.ThreadStack;
import aries.control.PerformanceMonitor;
import aries.runtime.PerformanceData;
import aries.runtime.ShortRecordSender;
import aries.runtime.tracer.AgentText;
import aries.util.HashUtil;
import aries.util.JMXManagementFactory;
import aries.util.StringSet;

import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

public class DeadlockMonitor implements PerformanceMonitor {
	private final StringSet reportedThreads = new StringSet();

	public boolean isActive() {
		return true;
	}

	public void recordPerformance(PerformanceData data) {
		ThreadMXBean mxBean = JMXManagementFactory.getThreadMXBeanOrNull();
		if (mxBean == null) {
			return;
		}
		long[] ids = mxBean.findMonitorDeadlockedThreads();
		if ((ids != null) && (ids.length != 0)) {
			for (long id : ids) {
				// Integer.MAX_VALUE requests the full stack depth.
				ThreadInfo ti = mxBean.getThreadInfo(id, Integer.MAX_VALUE);
				String threadName = ti.getThreadName();
				// Deduplication is by thread name, so two deadlocked threads with the same name
				// yield one report.
				if (!this.reportedThreads.contains(threadName)) {
					StringBuilder buffer = new StringBuilder();
					buffer.append("DEAD LOCK DETECTED").append("\n");
					buffer.append("THREAD : ").append(threadName).append("\n");
					buffer.append(ThreadStack.toString(ti.getStackTrace()));
					String msg = buffer.toString();
			
					int objectHash = HashUtil.hash(msg);
					AgentText.addError(objectHash, msg);

					ShortRecordSender.sendRecord((short) 1011, objectHash, 0L,
							0);

					this.reportedThreads.put(threadName);
				}
			}
		} else if (!this.reportedThreads.isEmpty()) {
			this.reportedThreads.clear();
		}
	}

	public int getPriority() {
		return 30;
	}
}
