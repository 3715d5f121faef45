/*
 * Immutable entry for a blocked IP: its address, when it was recorded, and whether it came from
 * configuration. fromConfig lets a reload drop configured entries while keeping observed ones.
 */
package aries.runtime.tracer.repetitivecall;

import aries.util.ObjectToStringV2;

public class CallRecord {
	public final String ip;
	public final long time;
	public final boolean fromConfig;

	public CallRecord(String ip, long time, boolean fromConfig) {
		this.ip = ip;
		this.time = time;
		this.fromConfig = fromConfig;
	}

	@Override
	public String toString() {
		return ObjectToStringV2.toString(this);
	}
}
