/*
 * Holds one shared ElapsedTimeCalculator, built from the fast network scheduler and the dedicated
 * elapsed-time executor.
 */
package aries.runtime;

import aries.control.ThreadPools;
import aries.util.ElapsedTimeCalculator;

public class ElapsedTimeHolder {
    public static final ElapsedTimeCalculator ELAPSED_TIME_CALCULATOR = new ElapsedTimeCalculator(ThreadPools.fastNetworkScheduler, ExecutorServices.elapsedTimeExecutor);
}
