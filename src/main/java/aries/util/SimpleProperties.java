package aries.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Configuration entries: a key has one or more values (a key given on several lines of a config text has several).
 */
public class SimpleProperties {

	/** key → String[] */
	private final Hashtable table = new Hashtable();

	public SimpleProperties() {
	}

	/**
	 * The entries of a config text: the entry <code>entry</code> of the jar (or zip) <code>file</code>, or the file
	 * <code>entry</code> in the directory <code>file</code>, or <code>file</code> itself when entry is null. Lines are
	 * <code>key=value</code> (java.util.Properties syntax, UTF-8); an absent source gives no entries.
	 */
	public SimpleProperties(File file, String entry) {
		try {
			if (file.isDirectory()) {
				if (entry != null)
					load(new FileInputStream(new File(file, entry)));
			} else if (file.isFile()) {
				if (entry == null) {
					load(new FileInputStream(file));
				} else {
					ZipFile zip = new ZipFile(file);
					try {
						ZipEntry ze = zip.getEntry(entry);
						if (ze != null)
							load(zip.getInputStream(ze));
					} finally {
						zip.close();
					}
				}
			}
		} catch (IOException ignored) {
			// not a readable config source: no entries
		}
	}

	private void load(InputStream in) throws IOException {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String trimmed = line.trim();
				if (trimmed.length() == 0 || trimmed.startsWith("#") || trimmed.startsWith("!"))
					continue;
				Properties p = new Properties();
				p.load(new StringReader(trimmed));
				for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
					String key = (String) e.nextElement();
					add(key, p.getProperty(key));
				}
			}
		} finally {
			in.close();
		}
	}

	private void add(String key, String value) {
		String[] old = (String[]) table.get(key);
		if (old == null) {
			table.put(key, new String[] { value });
		} else {
			String[] values = new String[old.length + 1];
			System.arraycopy(old, 0, values, 0, old.length);
			values[old.length] = value;
			table.put(key, values);
		}
	}

	/** a null value is ignored */
	public void put(String key, String value) {
		if (key != null && value != null)
			table.put(key, new String[] { value });
	}

	/** a null value is ignored */
	public void put(String key, String[] values) {
		if (key != null && values != null)
			table.put(key, values);
	}

	/** the first value, or null */
	public String getProperty(String key) {
		String[] values = (String[]) table.get(key);
		return values == null || values.length == 0 ? null : values[0];
	}

	/** all values, or null */
	public String[] getPropertyList(String key) {
		return (String[]) table.get(key);
	}

	public Enumeration keys() {
		return table.keys();
	}

	public Enumeration propertyNames() {
		return table.keys();
	}

	public int size() {
		return table.size();
	}

	public boolean containsKey(String key) {
		return table.containsKey(key);
	}

	/** adds (and overrides with) the entries of another */
	public void addAll(SimpleProperties other) {
		if (other != null)
			table.putAll(other.table);
	}

	public void clear() {
		table.clear();
	}
}
