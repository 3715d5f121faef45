/*
 * Exercises the JVM, GC, out-of-memory and deadlock monitors by handing them fresh PerformanceData
 * records and reading fields back by numeric key. Tests that need what a monitor sends install a
 * fake IAgentDataSender in AgentDataSenderKeeper, capture records by their leading bytes, and
 * reset the sender to null afterwards. Config value definitions are loaded once before every test,
 * since monitors read ConfigCache.
 */
package aries.control.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import aries.base.AgentDataSenderKeeper;
import aries.base.AgentSendPriority;
import aries.base.IAgentDataSender;
import aries.base.InternalResourceMonitor;
import aries.base.PlatformObjectCounter;
import aries.base.config.ConfigCache;
import aries.config.AgentConfigValueDef;
import aries.control.monitor.jvm.ClassLoadReporter;
import aries.control.monitor.jvm.PerformanceRecorder;
import aries.control.monitor.thread.DeadlockMonitor;
import aries.control.monitor2.GcDeltaReporter;
import aries.control.monitor2.OutOfMemoryReporter;
import aries.lang.record.RealtimeObjectRecord;
import aries.runtime.PerformanceData;
import aries.self.ThreadMon;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;

public class MonitorsTest {

	@BeforeClass
	public static void defaults() {
		// Runs once before the class, so ConfigCache has its definitions before any monitor reads
		// config.
		ConfigCache.setAgentConfigValueDef(AgentConfigValueDef.names);
	}

	private static PerformanceData newData() {
		// A fresh record each round, so fields from an earlier round cannot satisfy a later
		// assertion.
		return new PerformanceData(new RealtimeObjectRecord((byte) 1, 1));
	}

	/**
	 * Fails the test if the key is absent, then parses the value's text as a float, so it works
	 * for any value type whose text is a number.
	 */
	private static float number(PerformanceData data, int key) {
		Object v = data.getData().getValue((short) key);
		assertNotNull("field " + key, v);
		return Float.parseFloat(v.toString());
	}

	/** one round of the JVM reporters fills memory and class-load figures; the GC count is the delta since the previous round */
	@Test
	public void realtimeRoundHasPlausibleJvmFigures() {
		PerformanceData data = newData();
		GcDeltaReporter gc = new GcDeltaReporter();
		// Each reporter is wrapped in a new ThrottledMonitor, whose first collect runs it.
		new ThrottledMonitor(new PerformanceRecorder()).collect(data);
		new ThrottledMonitor(new ClassLoadReporter()).collect(data);
		new ThrottledMonitor(gc).collect(data);

		InternalResourceMonitor res = InternalResourceMonitor.getInstance();
		assertTrue(res.getHeapUsed() > 0f && res.getHeapUsed() <= res.getHeapTotal());
		assertTrue(res.getSystemMemoryUsed() > 0f && res.getSystemMemoryUsed() <= res.getSystemMemoryTotal());
		// The figures are checked only by their relations: 403 at least 404, 422 above 100, 423 at
		// least 422.
		assertTrue(number(data, 403) >= number(data, 404));
		assertTrue(number(data, 422) > 100);
		assertTrue(number(data, 423) >= number(data, 422));
		// The first round has nothing to subtract from, so the GC count delta is 0.
		assertEquals(0f, number(data, 420), 0f); // first round: the baseline
		// A "null=" entry in the text would mean a field was written without a name.
		assertFalse(data.getData().toString(), data.getData().toString().contains("null=")); // each field by its name
		// After a requested collection the next delta should be at least 1; the round after that,
		// with little time passing, stays under 1,000.
		System.gc();
		data = newData();
		// Called directly, bypassing the throttle, so the reporter runs again at once.
		gc.recordPerformance(data);
		assertTrue(number(data, 420) >= 1f);
		data = newData();
		gc.recordPerformance(data);
		assertTrue(number(data, 420) < 1000f);
	}

	@Test
	public void outOfMemoryFlagIsReportedOnceAndCleared() {
		OutOfMemoryReporter oom = new OutOfMemoryReporter();
		// The flag is set by hand; the reporter reports it and clears it.
		PlatformObjectCounter.out_of_memory = true;
		PerformanceData data = newData();
		oom.recordPerformance(data);
		assertEquals(1f, number(data, 425), 0f);
		assertFalse(PlatformObjectCounter.out_of_memory);
		data = newData();
		oom.recordPerformance(data);
		// The flag was cleared by the first round, so the second reports 0.
		assertEquals(0f, number(data, 425), 0f);
	}

	/** the monitor's priority is its period in seconds */
	@Test
	public void throttledMonitorRunsOncePerPeriod() {
		final int[] runs = new int[1];
		// A subclass that only counts runs, so the throttle can be observed without doing deadlock
		// detection.
		ThrottledMonitor m = new ThrottledMonitor(new DeadlockMonitor() {
			public void recordPerformance(PerformanceData data) {
				runs[0]++;
			}
		});
		m.collect(newData());
		m.collect(newData());
		// The second collect falls in the same period and is skipped.
		assertEquals(1, runs[0]);
	}

	/** a deadlock of two threads is reported once, however often the monitor looks; its text and the thread table carry the frames */
	@Test
	public void deadlockIsReportedOnce() throws Exception {
		final int[] shortRecords = new int[1];
		final StringBuilder texts = new StringBuilder();
		AgentDataSenderKeeper.set(new IAgentDataSender() {
			public boolean enqueueSendingRecordAndGetResult(AgentSendPriority p, byte[] record) {
				texts.append(new String(record));
				return true;
			}
			public boolean enqueueSendingRawDataAndGetResult(AgentSendPriority p, byte[] data) {
				// Counts records whose first four bytes read as the big-endian int 14.
				if (data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 14)
					shortRecords[0]++;
				return true;
			}
			public void sendRawData(AgentSendPriority p, byte[] data) {
			}
		});
		final Object a = new Object();
		final Object b = new Object();
		// Each locker takes its first lock, counts down and waits until both do, then reaches for
		// the other's lock, so both always end up blocked.
		final CountDownLatch holding = new CountDownLatch(2);
		startLocker("deadlock-1", a, b, holding);
		startLocker("deadlock-2", b, a, holding);
		holding.await();
		// Gives both threads time after the latch opens to block on their second lock.
		Thread.sleep(200);

		DeadlockMonitor monitor = new DeadlockMonitor();
		monitor.recordPerformance(newData());
		// The second look must not report the same deadlock again, so the count stays at 2.
		monitor.recordPerformance(newData());
		AgentDataSenderKeeper.set(null);
		assertEquals(2, shortRecords[0]); // one per deadlocked thread
		assertTrue(texts.toString(), texts.toString().contains("MonitorsTest.java"));
		String table = ThreadMon.getThreadDetailList().toString();
		// (?s) lets . cross line breaks; the table must show DEAD_LOCKED followed, before any ']',
		// by a frame in this file.
		assertTrue(table, table.matches("(?s).*DEAD_LOCKED, [^\\]]*MonitorsTest.java.*"));
	}

	private static void startLocker(String name, final Object first, final Object second, final CountDownLatch holding) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				synchronized (first) {
					holding.countDown();
					try {
						holding.await();
					} catch (InterruptedException e) {
						// An interrupt ends the thread without taking the second lock.
						return;
					}
					synchronized (second) {
					}
				}
			}
		}, name);
		// Daemon threads, so the deadlocked pair cannot keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
	}

	/** the realtime record of a round carries the time it was taken (it went out as -1) */
	@Test
	public void realtimeRoundCarriesItsTime() {
		final byte[][] realtime = new byte[1][];
		AgentDataSenderKeeper.set(new IAgentDataSender() {
			public boolean enqueueSendingRecordAndGetResult(AgentSendPriority p, byte[] record) {
				// Picks the record whose first two bytes are the short type 103, the type a
				// RealtimeObjectRecord is written with.
				if (record[0] == 0 && record[1] == 103)
					realtime[0] = record;
				return true;
			}
			public boolean enqueueSendingRawDataAndGetResult(AgentSendPriority p, byte[] data) {
				return true;
			}
			public void sendRawData(AgentSendPriority p, byte[] data) {
			}
		});
		long before = System.currentTimeMillis();
		MonitorRegistry.getInstance().collectMonitors();
		assertNotNull(realtime[0]);
		// The 8 bytes after the 2-byte type, read big-endian, hold the record's time.
		long time = ByteBuffer.wrap(realtime[0], 2, 8).getLong();
		// The time must fall between the start of collectMonitors and now.
		assertTrue(time >= before && time <= System.currentTimeMillis());
	}
}
