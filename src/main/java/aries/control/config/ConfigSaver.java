/*
 * Writes configuration options into the dot config file. The values come either from the applied
 * values in ConfigCache or from the pending values in PendingOptions. saveIfModified does nothing
 * unless the cache reports a modification; otherwise it writes the applied keys and then has
 * PendingOptions write its pending keys through writeOptions with isApplied false. writeOptions
 * loads the current file text into a ConfigUtil and replaces each selected key. writeFile saves
 * the full text, and only a successful applied save clears the cache's modified flag.
 */
package aries.control.config;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.util.AgentProperty;
import aries.config.AgentConfigIgnoreDef;
import aries.util.ConfigUtil;
import aries.util.ConfigureUtils;

import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ConfigSaver {

	private static final String saveLabel = "save dot config file";

	private static final String savePendingLabel = "save pending settings to a dot config file.";

	public ConfigSaver() {
		super();
	}

	public boolean saveIfModified() {
		try {
			if (!ConfigCache.isModified()) {
				return false;
			}

			// The keys are copied into a new list because writeOptions sorts the list it receives
			// in place.
			List writeList = new ArrayList(ConfigCache.getCurrentAppliedConfig().keySet());
			boolean isWritten = writeOptions(writeList, true);

			// The pending write runs even if the applied write failed, and the result is true only
			// when both succeed.
			boolean isSuccess = PendingOptions.applyPending();
			return isWritten && isSuccess;
		} catch (Exception e) {
			// Any exception on this path, including one from the pending write, is logged and
			// turned into false.
			Logger.trace("I001", e);
			return false;
		}
	}

	public boolean writeOptions(List keys, boolean isApplied) {
		try {
			ConfigUtil configUtil = new ConfigUtil(ConfigureUtils.loadText(AgentProperty.getDotConfigFileName(), ConfigCache.getValue("encoding")));

			Collections.sort(keys); // sort keys

			String key;
			String[] values;
			for (Iterator it = keys.iterator(); it.hasNext();) {
				key = (String)it.next();

				// Keys listed in the ignore definition are skipped, except trace_collection and
				// trace_throwable, which are written even when listed.
				if (AgentConfigIgnoreDef.names.hasName(key) && (!"trace_collection".equals(key) && !"trace_throwable".equals(key))) {
					continue;
				}

				// The old entry is removed before the values are checked, so a key with no values
				// ends up deleted from the file rather than keeping its old value.
				configUtil.remove(key);

				values = valuesOf(key, isApplied);
				if (values.length == 0) {
					continue;
				}

				// For replace_url_regex only the first value is written, with each backslash
				// doubled: a\d becomes a\\d.
				if (key.equals("replace_url_regex")) {
					// escape backslashes before writing
					configUtil.update(key, values[0].replace("\\", "\\\\"));
				} else {
					configUtil.update(key, values);
				}
			}

			return writeFile(configUtil, isApplied);
		} catch (AccessControlException e) {
			// Only an AccessControlException is caught here; other runtime exceptions reach the
			// caller, and saveIfModified turns them into false.
			Logger.trace("D013", e.getMessage());
			return false;
		}
	}

	private boolean writeFile(ConfigUtil configUtil, boolean isApplied) {
		try {
			if (!ConfigureUtils.saveText(AgentProperty.getDotConfigFileName(), configUtil.getFullString(), ConfigCache.getValue("encoding"))) {
				return false;
			} else {
				afterSave(isApplied);
				return true;
			}
		} catch (AccessControlException e) {
			Logger.trace("D013", e.getMessage());
			return false;
		}
	}

	private void afterSave(boolean isApplied) {
		// A pending save leaves the modified flag set, so the next saveIfModified call still
		// writes the applied values.
		if (isApplied) ConfigCache.setModified(false);
		Logger.debug("I001", isApplied ? saveLabel : savePendingLabel, 8);
	}

	/**
	 * The isApplied flag selects the source: the applied cache values, or the pending values,
	 * which are empty for keys with no STRINGS entry.
	 */
	private String[] valuesOf(String key, boolean isApplied) {
		if (isApplied) {
			return ConfigCache.getValues(key);
		} else {
			return PendingOptions.getStrings(key);
		}
	}

}
