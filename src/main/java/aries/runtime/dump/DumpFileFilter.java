/*
 * Accepts file names that start with service_dump_, the configured agent name with colons turned
 * into hyphens, and an underscore. The prefix is computed once, at construction.
 */
package aries.runtime.dump;

import aries.base.config.ConfigCache;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Used to filter files under service dump directory
 *
 */
public class DumpFileFilter implements FilenameFilter {

	private String prefix;

	public DumpFileFilter() {
		initPrefix();
    }

	private void initPrefix() {
		this.prefix = "service_dump_" + ConfigCache.getValue("agent_name").replaceAll(":", "-") + "_";
	}

    public boolean accept(File dir, String name) {
		return name.startsWith(prefix);
    }

}
