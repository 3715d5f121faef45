/*
 * Tests ConfigUtil's edits of config text, which keep the other lines in place, and how
 * ConfigureUtils picks the file whose text it loads.
 */
package aries.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void updateAndRemoveKeepTheOtherLines() {
		// The text holds a comment, a blank line, a key with spaces around "=", and a key given
		// twice.
		ConfigUtil cu = new ConfigUtil("# agent\nserver_address=127.0.0.1\n\ninst_id = 3\nx=1\nx=2\n");
		// Spaces around "=" are trimmed from the value.
		assertEquals("3", cu.getProperty("inst_id"));
		cu.remove("inst_id");
		assertNull(cu.getProperty("inst_id"));
		cu.update("inst_id", "7");
		cu.update("x", new String[] { "a", "b", "c" });
		cu.update("server_address", "localhost");
		// Comment and blank line stay, server_address changes in place, the two x lines become
		// three, and the removed inst_id comes back as a new line at the end.
		assertEquals("# agent\nserver_address=localhost\n\nx=a\nx=b\nx=c\ninst_id=7\n", cu.getFullString());
	}

	@Test
	public void configTextComesFromTheSettingElseTheDefaultFile() throws Exception {
		File given = tmp.newFile("given.conf");
		File deflt = tmp.newFile("default.conf");
		assertEquals(true, ConfigureUtils.saveText(given.getPath(), "a=given\n", "UTF-8"));
		assertEquals(true, ConfigureUtils.saveText(deflt.getPath(), "a=default\n", "UTF-8"));
		// An environment variable assumed to be unset, so only the path arguments decide.
		String env = "H4B_UNSET_CONFIG_VARIABLE";
		assertEquals("a=given\n", ConfigureUtils.loadConfigText(given.getPath(), env, deflt.getPath(), "UTF-8"));
		assertEquals("a=default\n", ConfigureUtils.loadConfigText(null, env, deflt.getPath(), "UTF-8"));
		// An empty path falls back to the default file, just as null does.
		assertEquals("a=default\n", ConfigureUtils.loadConfigText("", env, deflt.getPath(), "UTF-8"));
		// With no path and no default file, the result is null.
		assertNull(ConfigureUtils.loadConfigText(null, env, new File(tmp.getRoot(), "none.conf").getPath(), "UTF-8"));
	}
}
