/*
 * Counts active requests for a group of services, matched by star patterns, against a configured
 * maximum. acquire raises the shared atomic count on the first matching pattern, and release
 * lowers it.
 */
package aries.runtime.tracer;

import aries.util.StarPatternMatch;

import java.util.concurrent.atomic.AtomicInteger;

public final class ServiceGroupLimiter {

    private AtomicInteger activeCount = new AtomicInteger(0);

    private int maxCount;
    private StarPatternMatch[] patterns;

    public ServiceGroupLimiter(int maxCount, StarPatternMatch[] patterns) {
        this.maxCount = maxCount;
        this.patterns = patterns;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * This check is separate from acquire, so callers acquire first and then test. A count equal
     * to maxCount still reports capacity.
     */
    public boolean hasCapacity() {
        return getMaxCount() >= activeCount.get();
    }

    public boolean acquire(String serviceName) {
        if (serviceName == null) {
            return false;
        }
        for (StarPatternMatch pattern : patterns) {
            if (pattern.match(serviceName)) {
                activeCount.incrementAndGet();
                return true;
            }
        }
        return false;
    }

    public int getActiveCount() {
        return activeCount.get();
    }

    public int release() {
        if (activeCount.getAndDecrement() > 0) {
            return activeCount.get();
        } else {
            return 0;
        }
    }
}
