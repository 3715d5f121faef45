package aries.runtime.dump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aries.base.AgentDataSenderKeeper;
import aries.base.AgentSendPriority;
import aries.base.IAgentDataSender;
import aries.base.InternalResourceMonitor;
import aries.base.config.ConfigCache;
import aries.config.AgentConfigValueDef;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.util.Scanner;

import org.junit.Test;

public class ServiceDumperTest {

	/** a due dump creates its directory and writes one file with memory figures and CPU in percent; a second one within the trigger interval is skipped */
	@Test
	public void dumpIsWrittenOncePerTriggerInterval() throws Exception {
		ConfigCache.setAgentConfigValueDef(AgentConfigValueDef.names);
		File dir = File.createTempFile("dumps", "");
		dir.delete();
		ConfigCache.put("service_dump_dir", dir.getAbsolutePath());
		ConfigCache.put("agent_name", "app:test");
		ConfigCache.put("dump_trigger_interval", 60000);
		InternalResourceMonitor.getInstance().setSystemCpuDetail(new float[] {0.25f, 0.2f, 0f, 0.05f, 0.5f});

		ServiceDumper.getInstance().dumpIfDue();
		ServiceDumper.getInstance().dumpIfDue();

		File[] files = new DumpDirectory().listDumpFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().startsWith("service_dump_app-test_"));
		Scanner in = new Scanner(files[0], "UTF-8").useDelimiter("\\A");
		String text = in.next();
		in.close();
		assertTrue(text, text.contains("Process Memory(MB) total:"));
		assertFalse(text, text.contains("Process Memory(MB) total: 0.0(MB)"));
		assertTrue(text, text.contains("System CPU(%): 50.0% (user: 25.0%"));
		files[0].delete();
		dir.delete();
	}

	/** each thread snapshot of a dump holds the CPU time since the previous snapshot: a thread that worked only before it shows 0 */
	@Test
	public void threadDumpCpuIsPerSnapshot() throws Exception {
		ConfigCache.setAgentConfigValueDef(AgentConfigValueDef.names);
		final byte[][] last = new byte[1][];
		AgentDataSenderKeeper.set(new IAgentDataSender() {
			public boolean enqueueSendingRecordAndGetResult(AgentSendPriority p, byte[] record) {
				if (record[0] == 1 && record[1] == (byte) 0xF6) // 502, one snapshot
					last[0] = record;
				return true;
			}
			public boolean enqueueSendingRawDataAndGetResult(AgentSendPriority p, byte[] data) {
				return true;
			}
			public void sendRawData(AgentSendPriority p, byte[] data) {
			}
		});
		Thread worker = new Thread(new Runnable() { // a java.lang.Thread: the dump leaves out the agent's own (aries.*) thread classes
			public void run() {
				while (ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime() < 100000000L) {
				}
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
				}
			}
		});
		worker.setDaemon(true);
		worker.start();
		ThreadDumper.getInstance().tick(2000); // four snapshots, 500 ms apart
		worker.interrupt();
		AgentDataSenderKeeper.set(null);

		ByteBuffer b = ByteBuffer.wrap(last[0], 2 + 8 + 4 + 4 + 8, last[0].length - 26);
		int cpu = -1;
		for (int n = b.getInt(); n > 0; n--) {
			long tid = b.getLong();
			int threadCpu = b.getInt();
			b.position(b.position() + 1 + 4 + 1 + 4 + 8);
			int stackLines = b.getInt();
			b.position(b.position() + 4 * stackLines);
			if (tid == worker.getId())
				cpu = threadCpu;
		}
		assertEquals(0, cpu);
	}
}
