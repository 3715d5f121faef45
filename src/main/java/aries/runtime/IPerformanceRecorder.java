/*
 * Declares a recorder with a readiness check, a per-PerformanceData processing step and an int
 * interval.
 */
package aries.runtime;

public interface IPerformanceRecorder
{
	boolean prepare();
	void process(PerformanceData data);
	int interval();
}
