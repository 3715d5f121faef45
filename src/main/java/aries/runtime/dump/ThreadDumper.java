/*
 * Takes timed series of thread snapshots and sends them as records. tick first works out how many
 * snapshots fit into the requested interval and stores that count in dumpCount. dumpThreads then
 * sends one header record with a fresh dump id, followed by that many snapshot records carrying
 * the same id. A table keyed by thread id is created for each dump and kept across its snapshots,
 * so every snapshot after the first reports CPU time used since the previous one.
 */
package aries.runtime.dump;

import aries.base.AgentSendPriority;
import aries.base.config.ConfigCache;
import aries.lang.record.ThreadDumpDataRecord;
import aries.lang.record.ThreadDumpListRecord;
import aries.lang.record.ThreadPerfStack;
import aries.runtime.RecordSender;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.util.HashUtil;
import aries.util.IdGen;
import aries.util.JMXManagementFactory;
import aries.util.LongKeyHashtable;
import aries.util.ObjectList;
import aries.util.RUNCTR;

import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.util.Iterator;
import java.util.Map;

public class ThreadDumper {
	private static final ThreadDumper instance = new ThreadDumper();
	private final ActiveObjectMeter meter = ActiveObjectMeter.getInstance();
	/**
	 * Set at construction; updateSampling moves it forward only after dump_trigger_interval has
	 * passed since its current value.
	 */
	private long lastDumpTime = System.currentTimeMillis();
	private int dumpCount;

	private ThreadDumper() {

	}

	public static ThreadDumper getInstance() {
		return instance;
	}

	/**
	 * Sends a dump header record followed by the given number of thread snapshots.
	 */
	private void dumpThreads(int dumpCount) {
		long dumpId = IdGen.nextLong();
		long time = System.currentTimeMillis();

		ThreadDumpListRecord record = new ThreadDumpListRecord();
		record.setTime(time);
		record.setOid(ConfigCache.getInt("agent_id"));

		RuntimeMXBean runtimeMXBean = JMXManagementFactory.getRuntimeMXBeanOrNull();
		record.setProcName(runtimeMXBean != null ? runtimeMXBean.getName() : "Unknown");
		record.setDumpid(dumpId);
		record.setInterval(ConfigCache.getInt("dump_snapshoot_interval"));
		// The header goes out before any snapshot, so snapshots can be grouped under its dump id.
		RecordSender.send(AgentSendPriority.LOSABLE_LOW, record);

		LongKeyHashtable preThreadCpuTimeTable = new LongKeyHashtable();
		
		// With dumpCount 3 this sends three snapshots and sleeps three times, including after the
		// last one.
		for(int i = 0; i < dumpCount; i++) {
			ThreadDumpDataRecord dump = buildThreadRecord(time, preThreadCpuTimeTable);
			dump.setDumpid(dumpId);
			RecordSender.send(AgentSendPriority.LOSABLE_LOW, dump);
			RUNCTR.sleep(ConfigCache.getInt("dump_snapshoot_interval"));
		}
	}

	/**
	 * Builds one snapshot of all live threads except the agent's own.
	 */
	private ThreadDumpDataRecord buildThreadRecord(long dumpTime, LongKeyHashtable preThreadCpuTimeTable) {
		ThreadDumpDataRecord record = new ThreadDumpDataRecord();
		record.setTime(System.currentTimeMillis());
		// Offset from the header's time, for example 2000 when this snapshot is taken two seconds
		// after the header.
		record.setTimeoffset((int) (System.currentTimeMillis() - dumpTime));
		record.setOid(ConfigCache.getInt("agent_id"));	
		
		ThreadMXBean tmxb = JMXManagementFactory.getThreadMXBeanOrNull();
		// Without a thread bean the snapshot is returned with no thread entries.
		if (tmxb == null) {
			return record;
		}

		// dump thread stacks
		ObjectList tps = new ObjectList();
		Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();
		for (Iterator<Thread> ii = stackTraces.keySet().iterator(); ii.hasNext();) {
			Thread th = ii.next();
			// Skips threads whose class lives in the aries packages, which are the agent's own.
			if (th.getClass().getName().startsWith("aries.")) {
				continue;
			}

			Thread.State state = th.getState();
			switch (state) {
			case NEW:
			case TERMINATED:
				// Only started, unfinished threads are reported; every other state falls through
				// to be recorded.
				continue;
			case BLOCKED:
			case RUNNABLE:
			case TIMED_WAITING:
			case WAITING:
			default:
				break;
			}

			ThreadPerfStack tps1 = new ThreadPerfStack();
			tps1.setTid(th.getId());
			long curTime = tmxb.getThreadCpuTime(tps1.getTid());
			Long preThreadTime = (Long) preThreadCpuTimeTable.get(tps1.getTid());
			if (preThreadTime != null) {
				// Readings of 5000000 and then 7000000 give 2000000, in the units getThreadCpuTime
				// returns.
				tps1.setCpu((int) (curTime - preThreadTime));
			} else {
				// first sample of this thread has no baseline yet
				tps1.setCpu(0);
			}
			// Stored after the difference is taken, so the next snapshot of this thread uses this
			// reading as its baseline.
			preThreadCpuTimeTable.put(tps1.getTid(), curTime);
			
			// Ordinal of Thread.State in declaration order, for example RUNNABLE is 1 and WAITING
			// is 3.
			tps1.setStat((byte) state.ordinal());

			String name = th.getName();
			tps1.setName(HashUtil.hash(name));

			// Threads the meter currently tracks are marked as service threads with their service
			// hash and transaction id.
			ActiveObject ac = meter.get(th);
			if (ac != null) {
				tps1.setIsService((byte) 1);
				tps1.setService(ac.serviceHash);
				tps1.setTxid(ac.txid);
			}
			AgentText.addThreadName(tps1.getName(), name);
			// Save Stack Trace
			StackTraceElement[] stack = stackTraces.get(th);
			tps1.setStack(AgentText.addThreadStack(stack));
			tps.add(tps1);
		}
		record.setThreadPerfsStacks((ThreadPerfStack[]) tps.toArray(new ThreadPerfStack[tps.size()]));
		return record;
	}


	public void tick(int threadDumpInterval) {
		updateSampling(threadDumpInterval);
		dumpThreads(dumpCount);
	}

	/**
	 * Derives the number of snapshots from the requested interval, at least one.
	 */
	private void updateSampling(int threadDumpInterval) {
		// For example, 10000 with a snapshot interval of 2000 gives 5; 1500 gives 0, which is
		// raised to 1.
		dumpCount = threadDumpInterval / ConfigCache.getInt("dump_snapshoot_interval");
		if(dumpCount <= 0) {
			dumpCount = 1;
		}
		long systemNow = System.currentTimeMillis();
		if(systemNow >= ConfigCache.getInt("dump_trigger_interval") + lastDumpTime) {
			lastDumpTime = systemNow;
		}
	}

}
