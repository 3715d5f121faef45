/*
 * Each cycle, writes the rolling counter's hit rate over the last 30 samples into the performance
 * table under key 601; prepare always reports ready and interval returns 1.
 */
package aries.runtime.recorder.dump;

import aries.runtime.IPerformanceRecorder;
import aries.runtime.PerformanceData;
import aries.runtime.tracer.RollingCounter;

public class ActiveObjectCountRecorder implements IPerformanceRecorder {
	/**
	 * Shared counter obtained once from RollingCounter.getInstance(), so every instance reads the
	 * same data.
	 */
	private final RollingCounter meter;
	private final static int sampleCount;
	
	static {
		sampleCount = 30;
	}
	
	public ActiveObjectCountRecorder() {
		this.meter = RollingCounter.getInstance();
	}

	@Override
	public boolean prepare() {
		return true;
	}

	@Override
	public void process(PerformanceData table) {
		table.set((short) 601, this.meter.getHitRate(ActiveObjectCountRecorder.sampleCount));
	}
	
	@Override
	public int interval() {
		return 1;
	}
}
