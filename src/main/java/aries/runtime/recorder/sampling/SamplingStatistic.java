/*
 * Immutable pair of sampled time and count that the collectors add and subtract; toString
 * delegates to ObjectToStringV2.
 */
package aries.runtime.recorder.sampling;

import aries.util.ObjectToStringV2;

public class SamplingStatistic {
	public final long time;
	public final long count;
	public SamplingStatistic(long time, long count) {
		this.time = time;
		this.count = count;
	}
	
	@Override
	public String toString() {
		return ObjectToStringV2.toString(this);
	}
}
