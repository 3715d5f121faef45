/*
 * Copies the current sizes of BucketManager's collection, file and socket old buckets into
 * PerformanceData under three fixed short keys each time process runs; prepare accepts
 * unconditionally and interval asks for 1.
 */
package aries.runtime.recorder.bucket;

import aries.base.vm.BucketManager;
import aries.runtime.IPerformanceRecorder;
import aries.runtime.PerformanceData;

public class OldBucketRecorder implements IPerformanceRecorder {
    public boolean prepare() {
        return true;
    }

    public void process(PerformanceData data) {
        data.set((short) 413, BucketManager.COLLECTION_OLD_BUCKET.size());
        data.set((short) 414, BucketManager.FILE_OLD_BUCKET.size());
        data.set((short) 415, BucketManager.SOCKET_OLD_BUCKET.size());
    }

    public int interval() {
        return 1;
    }
}
