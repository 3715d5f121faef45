/*
 * A queue entry recording when a service was promoted for sampling. Equality and hash use only
 * serviceHash, so entries built with ignoreTs true, whose timestamp stays zero, work as lookup
 * keys.
 */
package aries.runtime.recorder.profiling;

public class SampledTarget
{
    public int serviceHash;
    public long timestamp;

    public SampledTarget(int serviceHash, boolean ignoreTs) {
        this.serviceHash = serviceHash;
        
        if (!ignoreTs) {
            timestamp = System.currentTimeMillis();
        }
    }
    
    public boolean equals(Object o) {
        if (!(o instanceof SampledTarget)) {
            return false;
        }
        
        return serviceHash == ((SampledTarget)o).serviceHash;
    }
    
    public int hashCode() {
        int h = 17;
        h = 31 * h + serviceHash;
        return h;
    }
}
