/*
 * Each cycle, reads the resource-exhaustion bits from the native JvmTiJni bridge and turns them
 * into a text such as "OOM, JAVA HEAP". Each distinct text is reported through AgentText.addError
 * once per recorder, keyed by its hash. prepare reports the bridge's INIT_OK flag, and interval
 * returns 1.
 */
package aries.runtime.recorder.resource;

import aries.runtime.IPerformanceRecorder;
import aries.runtime.PerformanceData;
import aries.util.StringSet;

public class ResourceExhaustionRecorder implements IPerformanceRecorder {
	/**
	 * Texts already reported; stops the same condition from being reported again on later cycles.
	 */
	private final StringSet recordedErrors;
	
	public ResourceExhaustionRecorder() {
		this.recordedErrors = new StringSet();
	}

	@Override
	public boolean prepare() {
		return aries.control.jni.JvmTiJni.INIT_OK;
	}

	@Override
	public void process(PerformanceData table) {
		final String error = this.refine(aries.control.jni.JvmTiJni.getExaustedResourceInfo());
		
		// An empty text means no bit was set, and nothing is reported.
		if (error.length() > 0 && !this.recordedErrors.contains(error)) {
			aries.runtime.tracer.AgentText.addError(aries.util.HashUtil.hash(error), error);
			
			this.recordedErrors.put(error);
		}
	}
	
	@Override
	public int interval() {
		return 1;
	}
	
	/**
	 * Bit 0 adds "OOM", bit 1 "JAVA HEAP" and bit 2 "THREAD". Example: info 3 gives "OOM, JAVA
	 * HEAP, ", and the trailing separator is removed to leave "OOM, JAVA HEAP".
	 */
	private String refine(final int info) {
		String error = "";
		
		if (((info >> 0) & 0x01) == 0x01) {
			error += "OOM, ";
		}
		
		if (((info >> 1) & 0x01) == 0x01) {
			error += "JAVA HEAP, ";
		}
		
		if (((info >> 2) & 0x01) == 0x01) {
			error += "THREAD";
		}
		
		if (error.endsWith(", ")) {
			error = error.substring(0, error.lastIndexOf(", "));
		}
		
		return error;
	}
}
