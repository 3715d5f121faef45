/*
 * Drives ConfigCache's static state through the same calls ConfigController makes at start and
 * after the config file changes. AgentProperty.agent_config is pointed at a temporary file, and a
 * dot-config file is written at the path AgentProperty.getDotConfigFileName gives. Values read
 * after the start show the config file winning over the dot-config, and the dot-config over the
 * defaults. After a key is removed from the config file, it should go back to its dot-config
 * value, or to its default when the dot-config has none.
 */
package aries.base.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import aries.base.util.AgentProperty;
import aries.config.AgentConfigDef;
import aries.config.AgentConfigIgnoreDef;
import aries.config.AgentConfigValueDef;
import aries.util.SimpleProperties;

/**
 * Precedence of the configuration: config file over dot-config file over default, including a key that leaves the
 * config file. The calls are those ConfigController makes.
 */
public class ConfigCacheTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Captured when the instance is created and restored after the test, because agent_config is a
	 * static field that other code reads.
	 */
	private final String savedConfig = AgentProperty.agent_config;

	@After
	public void restoreConfigPath() {
		AgentProperty.agent_config = savedConfig;
	}

	@Test
	public void configFileOverDotConfigOverDefault() throws Exception {
		File conf = tmp.newFile("app.conf");
		write(conf, "min_sql_time_to_collect=7001\nhostname=from-file\n");
		AgentProperty.agent_config = conf.getPath();
		// Both files set min_sql_time_to_collect, to 7001 and 6001, so the assertions show which
		// one wins. profile_method_class appears twice so the test can check that both values are
		// kept.
		write(new File(AgentProperty.getDotConfigFileName()), "min_sql_time_to_collect=6001\nsql_fetch_warning_count=77\nprofile_method_class=a.B\nprofile_method_class=c.D\n");
		ConfigCache.setAgentConfigValueDef(AgentConfigValueDef.names);

		// start: config file, then dot-config (ConfigController.applyConfigFile / initializeCache)
		assertTrue(ConfigCache.modifiedConfigFile());
		ConfigCache.loadCacheForConfigFile(ConfigCache.getConfigFile(), AgentConfigDef.names, AgentConfigValueDef.names, false, false);
		// The modified flag is cleared once the file has been loaded. Only the later timestamp
		// change should make modifiedConfigFile true again.
		ConfigCache.setModifiedConfigFile(false);
		ConfigCache.loadCacheForDotConfig(ConfigCache.getDotConfigFile(), AgentConfigDef.names, AgentConfigIgnoreDef.names, AgentConfigValueDef.names, false, false);

		// The config file's 7001 beats the dot-config's 6001.
		assertEquals(7001, ConfigCache.getInt("min_sql_time_to_collect"));
		assertEquals(77, ConfigCache.getInt("sql_fetch_warning_count"));
		// Neither file sets server_address, so the default applies.
		assertEquals("127.0.0.1", ConfigCache.getValue("server_address"));
		// A repeated key keeps both values instead of the last one replacing the first.
		assertEquals(2, ConfigCache.getValues("profile_method_class").length);
		assertTrue(ConfigCache.isInitialize());

		// min_sql_time_to_collect leaves the config file: the dot-config value comes back; hostname has none: the default
		write(conf, "enable_auto_profile=true\n");
		// Moving the timestamp 2 s ahead makes the rewrite count as a modification even within the
		// file system's time resolution.
		conf.setLastModified(conf.lastModified() + 2000);
		assertTrue(ConfigCache.modifiedConfigFile());
		ConfigCache.loadCacheForConfigFile(ConfigCache.getConfigFile(), AgentConfigDef.names, AgentConfigValueDef.names, false, true);
		SimpleProperties removed = new SimpleProperties();
		SimpleProperties removedDefaults = new SimpleProperties();
		// Finds each key that was in the old config file but is not in the new one. For
		// min_sql_time_to_collect this puts 6001 into removed and its default into
		// removedDefaults. hostname has no dot-config value, so it goes only into removedDefaults.
		for (Enumeration e = ConfigCache.getBeforeConfigFile().keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (!ConfigCache.containsKeyFromConfigFile(key)) {
				String dot = ConfigCache.getDotConfigFile().getProperty(key);
				if (dot != null)
					removed.put(key, dot);
				removedDefaults.put(key, String.valueOf(AgentConfigValueDef.names.get(key)));
			}
		}
		// Dot-config values are loaded first, then defaults. The assertions below require
		// min_sql_time_to_collect to end at 6001 and hostname to end at its default, "".
		ConfigCache.loadCacheForDotConfig(removed, AgentConfigDef.names, AgentConfigIgnoreDef.names, AgentConfigValueDef.names, true, true);
		ConfigCache.loadCacheForConfigFile(removedDefaults, AgentConfigDef.names, AgentConfigValueDef.names, true, true);

		assertEquals(6001, ConfigCache.getInt("min_sql_time_to_collect"));
		assertEquals("", ConfigCache.getValue("hostname"));
		assertTrue(ConfigCache.getBoolean("enable_auto_profile"));
	}

	private static void write(File f, String text) throws IOException {
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		try {
			w.write(text);
		} finally {
			w.close();
		}
	}
}
