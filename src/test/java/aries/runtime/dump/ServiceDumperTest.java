package aries.runtime.dump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aries.base.InternalResourceMonitor;
import aries.base.config.ConfigCache;
import aries.config.AgentConfigValueDef;

import java.io.File;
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
}
