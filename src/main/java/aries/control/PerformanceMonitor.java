/*
 * Interface for components that record performance data, each with a priority.
 */
package aries.control;

import aries.runtime.PerformanceData;

/**
 * 성능정보를 관리하는 인터페이스.
 */
public interface PerformanceMonitor {

    boolean isActive();

    void recordPerformance(PerformanceData pd);

    int getPriority();
}
