package aries.runtime.dump;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.ErrorReporter;
import aries.runtime.tracer.ProfileUtil;
import aries.runtime.tracer.ThreadDumpErrorRaiser;

import java.util.Enumeration;

public class LongRunningThreadKiller implements Runnable {

	private static final LongRunningThreadKiller instance = new LongRunningThreadKiller();
	private final ActiveObjectMeter meter = ActiveObjectMeter.getInstance();

	private LongRunningThreadKiller() {

	}

	public static LongRunningThreadKiller getInstance() {
		return instance;
	}

	/**
	 * Checks the active services once a second and stops threads that run too long or consume too much CPU.
	 */
	public void run() {
		Logger.info("I010", Thread.currentThread().getName() + " start");
		while (!Thread.currentThread().isInterrupted()) {
			try {
				if (ConfigCache.getBoolean("enable_long_running_thread_auto_kill", false)
						&& ConfigCache.getLong("long_running_thread_auto_kill_timeout", 0L) > 0) {
					for (Enumeration<?> e = meter.elements(); e.hasMoreElements();) {
						ActiveObject ac = (ActiveObject) e.nextElement();
						killLongRunning(ac, (System.currentTimeMillis() - ac.startTime));
					}
				}

				if (ConfigCache.getBoolean("enable_cpu_consuming_thread_auto_kill") 
						&& ConfigCache.getLong("cpu_consuming_thread_auto_kill_threshold") > 0) {
					for (Enumeration<?> e2 = meter.elements(); e2.hasMoreElements();) {
						ActiveObject ac2 = (ActiveObject) e2.nextElement();
						killCpuConsuming(ac2, getCpuTime(ac2));
					}
				}
				Thread.sleep(1000L);
			} catch (InterruptedException ie) {
				Logger.trace("I010", Thread.currentThread().getName() + " " + ie.getMessage());
				Thread.currentThread().interrupt();
				break;
			} catch (Throwable t) {
				// any other failure is reported and the loop goes on
				ErrorReporter.report(Thread.currentThread(), t, true);
			}
		}
		Logger.info("I010", Thread.currentThread().getName() + " stop");
	}

	/**
	 * Stops a service thread that has run longer than the configured timeout.
	 * @param ac
	 * @param time elapsed time in ms
	 * @return true if the thread was stopped
	 */
	boolean killLongRunning(ActiveObject ac, long time) {
		if (time < 0 || time <= ConfigCache.getLong("long_running_thread_auto_kill_timeout")
				|| ac.thread == null || !ac.thread.isAlive() || ac.threadAutoKillFeature == true) {
			return false;
		} else {
			// flag first so the same thread is stopped only once
			ac.threadAutoKillFeature = true;
			//noinspection deprecation
			ac.thread.stop();
			logKill(ac, time);
			ThreadDumpErrorRaiser.raiseThreadDump(ac, false, false);
			return true;
		}
	}
	
	/**
	 * Stops a service thread whose CPU time has reached the configured threshold.
	 */
	boolean killCpuConsuming(ActiveObject ac, long time) {
		try {
			long configThreshold = ConfigCache.getLong("cpu_consuming_thread_auto_kill_threshold");
			if (ac.thread == null || configThreshold <= 0 || time <= 0 || time < configThreshold) {
				return false;
			}
			
			// stopping already failed or was already done once for this thread
			if (ac.threadAutoKillFeatureThrowException == true || ac.threadAutoKillFeature == true) {
				return false;
			}
			
			// flag first so the same thread is stopped only once
			ac.threadAutoKillFeature = true;
			//noinspection deprecation
			ac.thread.stop();
			
			StringBuilder sBuff = new StringBuilder();
			sBuff.append("tried to kill cpu consuming thread ");
			sBuff.append(ac.serviceName);
			sBuff.append(" (");
			sBuff.append(time);
			sBuff.append(" ms)");
			Logger.info("I033", sBuff.toString());
			
			ThreadDumpErrorRaiser.raiseThreadDump(ac, false, false);
			return true;
		} catch(Exception e) {
			ac.threadAutoKillFeatureThrowException = true;
			Logger.info("B003", e.getMessage());
		}
		return false;
	}
	
	private int getCpuTime(ActiveObject ac) {
		if (ac.startCpu <= 0) {
			return 0;
		}
		return ProfileUtil.getThreadCpuTime(ac.thread, ac.startCpu);
	}

	private void logKill(ActiveObject ac, long time) {
		StringBuilder sBuff = new StringBuilder();
		sBuff.append("tried to kill long running thread(").append(time).append(" ms):").append(ac.serviceName);
		Logger.info("I033", sBuff.toString());
	}

}
