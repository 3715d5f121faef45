/*
 * Edits a config text (key=value lines, java.util.Properties syntax per line) in place: updates and
 * removals touch only the lines of their key, and every other line (comments, blank lines, other
 * keys) is kept as it was. A key may have several lines, one per value.
 */
package aries.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class ConfigUtil {
	private final List lines = new ArrayList();
	private String newline = "\n";
	private boolean endsWithNewline = true;

	/** null is an empty text */
	public ConfigUtil(String text) {
		if (text == null || text.length() == 0)
			return;
		if (text.indexOf("\r\n") >= 0)
			newline = "\r\n";
		endsWithNewline = text.endsWith("\n");
		String[] parts = StringUtils.stringToArray(text, "\n");
		int count = endsWithNewline ? parts.length - 1 : parts.length;
		for (int i = 0; i < count; i++) {
			String line = parts[i];
			if (line.endsWith("\r"))
				line = line.substring(0, line.length() - 1);
			lines.add(line);
		}
	}

	public String getFullString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.size(); i++) {
			if (i > 0)
				sb.append(newline);
			sb.append(lines.get(i));
		}
		if (endsWithNewline && lines.size() > 0)
			sb.append(newline);
		return sb.toString();
	}

	/** the value of the key's first line, or null */
	public String getProperty(String key) {
		for (int i = 0; i < lines.size(); i++) {
			Properties p = parse((String) lines.get(i));
			if (p != null && p.containsKey(key))
				return p.getProperty(key);
		}
		return null;
	}

	/** removes every line of the key */
	public void remove(String key) {
		for (int i = lines.size() - 1; i >= 0; i--) {
			if (key.equals(keyOf((String) lines.get(i))))
				lines.remove(i);
		}
	}

	public void update(String key, String value) {
		update(key, new String[] { value });
	}

	/** the key's lines become one line per value, where its first line was, or at the end */
	public void update(String key, String[] values) {
		int at = -1;
		for (int i = lines.size() - 1; i >= 0; i--) {
			if (key.equals(keyOf((String) lines.get(i)))) {
				lines.remove(i);
				at = i;
			}
		}
		if (at < 0)
			at = lines.size();
		for (int i = 0; i < values.length; i++)
			lines.add(at + i, key + "=" + values[i]);
	}

	private static String keyOf(String line) {
		Properties p = parse(line);
		if (p == null)
			return null;
		Enumeration e = p.propertyNames();
		return e.hasMoreElements() ? (String) e.nextElement() : null;
	}

	private static Properties parse(String line) {
		String trimmed = line.trim();
		if (trimmed.length() == 0 || trimmed.startsWith("#") || trimmed.startsWith("!"))
			return null;
		Properties p = new Properties();
		try {
			p.load(new StringReader(trimmed));
		} catch (IOException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
		return p;
	}
}
