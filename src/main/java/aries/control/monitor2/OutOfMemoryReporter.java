package aries.control.monitor2;

import aries.base.InternalResourceMonitor;
import aries.base.PlatformObjectCounter;
import aries.control.PerformanceMonitor;
import aries.def.MetricDef;
import aries.runtime.PerformanceData;
import aries.runtime.ShortRecordSender;
import aries.runtime.tracer.AgentText;
import aries.util.HashUtil;

/**
 * Reports an OutOfMemoryError created since the previous check. The OUT_OF_MEMORY patch makes the
 * constructors of java.lang.OutOfMemoryError set PlatformObjectCounter.out_of_memory; this clears
 * it, marks the realtime record and sends the error as ErrorReporter does for a caught one.
 */
public class OutOfMemoryReporter implements PerformanceMonitor {
	public boolean isActive() {
		return true;
	}

	public void recordPerformance(PerformanceData data) {
		if (!PlatformObjectCounter.out_of_memory) {
			data.set(MetricDef.OUT_OF_MEMORY, 0);
			return;
		}
		PlatformObjectCounter.out_of_memory = false;
		data.set(MetricDef.OUT_OF_MEMORY, 1);

		InternalResourceMonitor.getInstance().setErrorType((short) 1003);
		String msg = "OUT_OF_MEMORY DETECTED";
		int hash = HashUtil.hash(msg);
		AgentText.addError(hash, msg);
		ShortRecordSender.sendRecord((short) 1003, hash, 0L, 0);
	}

	public int getPriority() {
		return 1;
	}
}
