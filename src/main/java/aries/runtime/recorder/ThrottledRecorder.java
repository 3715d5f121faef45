/*
 * Wraps a recorder so its process runs at most once per the recorder's interval, in seconds,
 * measured from its last run.
 */
package aries.runtime.recorder;

import aries.runtime.IPerformanceRecorder;
import aries.runtime.PerformanceData;

public class ThrottledRecorder
{
    private final IPerformanceRecorder recorder;
    private long lastProcessedMillis;

    public ThrottledRecorder(IPerformanceRecorder recorder)
    {
        this.recorder = recorder;
    }

    public boolean prepare()
    {
        return this.recorder.prepare();
    }

    public void process(PerformanceData data)
    {
        int interval = this.recorder.interval();
        if (interval < 0)
        {
            interval = 1;
        }

        long cur = System.currentTimeMillis();

        // lastProcessedMillis starts at 0, so the first call runs; e.g. interval 5 after a run at
        // 10000 skips until 15000, and a negative interval is treated as 1.
        if (cur - this.lastProcessedMillis >= interval * 1000)
        {
            this.lastProcessedMillis = cur;
            this.recorder.process(data);
        }
    }
}
