/*
 * Reads and writes config texts. The user's config file is, first found: the setting (the path the
 * agent was given), the file the environment variable names, the default file.
 */
package aries.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConfigureUtils {

	/** the config file: the setting, else the environment variable envName, else defaultFile */
	public static String getConfigFileName(String setting, String envName, String defaultFile) {
		if (setting != null && setting.length() > 0)
			return setting;
		try {
			String env = System.getenv(envName);
			if (env != null && env.length() > 0)
				return env;
		} catch (SecurityException ignored) {
		}
		return defaultFile;
	}

	public static String loadConfigText(String setting, String envName, String defaultFile, String encoding) {
		return loadText(getConfigFileName(setting, envName, defaultFile), encoding);
	}

	public static boolean storeConfigText(String setting, String envName, String defaultFile, String text, String encoding) {
		return saveText(getConfigFileName(setting, envName, defaultFile), text, encoding);
	}

	/** the file's text, null when it cannot be read; an empty encoding is the platform's */
	public static String loadText(String fileName, String encoding) {
		InputStream in = null;
		try {
			in = new FileInputStream(new File(fileName));
			byte[] data = FileUtil.readAll(in);
			return StringUtils.isNone(encoding) ? new String(data) : new String(data, encoding);
		} catch (IOException e) {
			return null;
		} finally {
			FileUtil.close(in);
		}
	}

	/** false when the text is null or the file cannot be written */
	public static boolean saveText(String fileName, String text, String encoding) {
		if (text == null)
			return false;
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(fileName));
			out.write(StringUtils.isNone(encoding) ? text.getBytes() : text.getBytes(encoding));
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			FileUtil.close(out);
		}
	}
}
