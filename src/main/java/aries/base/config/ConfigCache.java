package aries.base.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import aries.base.log.Logger;
import aries.base.util.AgentProperty;
import aries.base.util.BaseConfigureUtils;
import aries.config.AgentConfigDef.Names;
import aries.lang.STRINGS;
import aries.util.FieldNameObjectMap;
import aries.util.IntKeyHashtable;
import aries.util.SimpleProperties;
import aries.util.StringKeyHashtable;
import aries.util.StringSet;

/**
 * The agent's configuration values, shared by both modules.
 * <p>
 * A value comes from the config file, else from the agent-managed dot-config file (values the data server set),
 * else from the defaults ({@code AgentConfigValueDef}, installed by {@link #setAgentConfigValueDef}, and
 * {@link AgentBaseConfigValueDef}). Both files hold <code>key=value</code> lines (java.util.Properties syntax, one
 * line each); a key given on several lines has several values.
 * <p>
 * The config file is re-read when its time stamp or size changes ({@link #modifiedConfigFile()}); a value that does
 * not fit the type of its default is logged and left out, so the default applies.
 */
public class ConfigCache {

	private static FieldNameObjectMap valueDefs;

	/** key → String[] */
	private static final Map values = new Hashtable();
	private static final Set fromDotConfig = Collections.synchronizedSet(new HashSet());

	private static SimpleProperties configFile = new SimpleProperties();
	private static SimpleProperties beforeConfigFile = new SimpleProperties();
	private static final SimpleProperties embeddedConfigFile = new SimpleProperties();
	private static SimpleProperties dotConfigFile;
	private static String dotConfigFileName;

	private static String configFileName;
	private static long configFileStamp;
	private static volatile boolean modifiedConfigFile = true;
	private static volatile boolean modified;
	private static volatile boolean initialize;

	private static volatile IntKeyHashtable nonPublic = new IntKeyHashtable();

	private ConfigCache() {
	}

	public static void setAgentConfigValueDef(FieldNameObjectMap defs) {
		valueDefs = defs;
	}

	/* ---------------------------------------------------------------- getters */

	public static String[] getValues(String key) {
		return getValues(key, null);
	}

	public static String[] getValues(String key, String[] defaultValues) {
		String[] v = (String[]) values.get(key);
		if (v != null)
			return v;
		if (defaultValues != null)
			return defaultValues;
		return toStrings(defaultOf(key));
	}

	/** the (first) value, "" when none */
	public static String getValue(String key) {
		String[] v = getValues(key);
		return v.length == 0 ? "" : v[0];
	}

	public static boolean getBoolean(String key) {
		Object def = defaultOf(key);
		return getBoolean(key, def instanceof Boolean && ((Boolean) def).booleanValue());
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		String[] v = (String[]) values.get(key);
		if (v == null || v.length == 0)
			return defaultValue;
		if ("true".equalsIgnoreCase(v[0]))
			return true;
		if ("false".equalsIgnoreCase(v[0]))
			return false;
		return defaultValue;
	}

	public static int getInt(String key) {
		return getInt(key, (int) defaultNumber(key));
	}

	public static int getInt(String key, int defaultValue) {
		String v = set(key);
		try {
			return v == null ? defaultValue : Integer.parseInt(v);
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	public static long getLong(String key) {
		return getLong(key, defaultNumber(key));
	}

	public static long getLong(String key, long defaultValue) {
		String v = set(key);
		try {
			return v == null ? defaultValue : Long.parseLong(v);
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	public static short getShort(String key) {
		String v = set(key);
		try {
			return v == null ? (short) defaultNumber(key) : Short.parseShort(v);
		} catch (RuntimeException e) {
			return (short) defaultNumber(key);
		}
	}

	public static byte getByte(String key) {
		String v = set(key);
		try {
			return v == null ? (byte) defaultNumber(key) : Byte.parseByte(v);
		} catch (RuntimeException e) {
			return (byte) defaultNumber(key);
		}
	}

	/** a new set of the values */
	public static StringSet getStringSet(String key) {
		return getStringSet(key, null);
	}

	public static StringSet getStringSet(String key, StringSet defaultSet) {
		String[] v = (String[]) values.get(key);
		if (v == null) {
			if (defaultSet != null)
				return defaultSet;
			v = toStrings(defaultOf(key));
		}
		StringSet set = new StringSet();
		for (int i = 0; i < v.length; i++)
			set.put(v[i]);
		return set;
	}

	/** the tokens of all values, split at any of the characters of <code>separators</code> */
	public static StringSet getStringTokenSet(String key, String separators) {
		String[] v = getValues(key);
		StringSet set = new StringSet();
		for (int i = 0; i < v.length; i++) {
			StringTokenizer st = new StringTokenizer(v[i], separators);
			while (st.hasMoreTokens()) {
				String token = st.nextToken().trim();
				if (token.length() > 0)
					set.put(token);
			}
		}
		return set;
	}

	/**
	 * Values of the form <code>"&lt;signature&gt; &lt;indexes&gt;"</code> as a table signature → indexes (split at the
	 * last blank).
	 */
	public static StringKeyHashtable getHashtableForValues(String key) {
		String[] v = getValues(key);
		StringKeyHashtable table = new StringKeyHashtable();
		for (int i = 0; i < v.length; i++) {
			String value = v[i].trim();
			int blank = value.lastIndexOf(' ');
			if (blank > 0)
				table.put(value.substring(0, blank).trim(), value.substring(blank + 1).trim());
		}
		return table;
	}

	/** class-name hash → StringSet of the member names to make public */
	public static IntKeyHashtable getNonPublic() {
		return nonPublic;
	}

	/* ---------------------------------------------------------------- writers */

	public static void put(String key, String value) {
		put(key, value == null ? new String[0] : new String[] { value });
	}

	public static void put(String key, STRINGS value) {
		put(key, value == null || value.value == null ? new String[0] : value.value);
	}

	public static void put(String key, boolean value) {
		put(key, String.valueOf(value));
	}

	public static void put(String key, int value) {
		put(key, String.valueOf(value));
	}

	/** a value set by the agent or the data server: kept in the dot-config file unless the config file has the key */
	public static void put(String key, String[] value) {
		values.put(key, clean(value));
		if (!containsKeyFromConfigFile(key))
			fromDotConfig.add(key);
	}

	public static void remove(String key) {
		values.remove(key);
		fromDotConfig.remove(key);
	}

	public static boolean containsKey(String key) {
		return values.containsKey(key);
	}

	public static boolean containsKeyFromConfigFile(String key) {
		return configFile.containsKey(key);
	}

	public static boolean containsKeyFromDotConfig(String key) {
		return fromDotConfig.contains(key);
	}

	/** the values that came from the dot-config file or were set since: key → STRINGS */
	public static Map getCurrentAppliedConfig() {
		Map map = new LinkedHashMap();
		Object[] keys = fromDotConfig.toArray();
		for (int i = 0; i < keys.length; i++) {
			String key = (String) keys[i];
			if (values.containsKey(key))
				map.put(key, new STRINGS(getValues(key)));
		}
		return map;
	}

	/* ---------------------------------------------------------------- files */

	public static SimpleProperties getConfigFile() {
		return configFile;
	}

	public static SimpleProperties getBeforeConfigFile() {
		return beforeConfigFile;
	}

	public static SimpleProperties getEmbeddedConfigFile() {
		return embeddedConfigFile;
	}

	/** the dot-config file beside the config file, read once (again when the config file is another) */
	public static synchronized SimpleProperties getDotConfigFile() {
		String name = AgentProperty.getDotConfigFileName();
		if (dotConfigFile == null || !name.equals(dotConfigFileName)) {
			dotConfigFileName = name;
			dotConfigFile = read(new File(name));
		}
		return dotConfigFile;
	}

	/**
	 * true when the config file changed since it was last applied; a changed file is read here, the former content
	 * becoming {@link #getBeforeConfigFile()}.
	 */
	public static synchronized boolean modifiedConfigFile() {
		String name = BaseConfigureUtils.getConfigFileName();
		File file = new File(name);
		long stamp = file.isFile() ? file.lastModified() * 31 + file.length() : -1;
		if (!name.equals(configFileName) || stamp != configFileStamp) {
			if (stamp == -1)
				Logger.info("I001", "Config file not found : " + file.getAbsolutePath() + ", default values are used", true);
			else if (configFileName != null)
				Logger.info("I001", "Config file is modified : " + file.getAbsolutePath());
			configFileName = name;
			configFileStamp = stamp;
			beforeConfigFile = configFile;
			configFile = read(file);
			modifiedConfigFile = true;
		}
		return modifiedConfigFile;
	}

	public static void setModifiedConfigFile(boolean b) {
		modifiedConfigFile = b;
	}

	public static boolean isModified() {
		return modified;
	}

	public static void setModified(boolean b) {
		modified = b;
	}

	public static boolean isInitialize() {
		return initialize;
	}

	/* ---------------------------------------------------------------- loading */

	/**
	 * @param ps the config file's entries, or (removed) the keys taken out of it
	 * @param removed the keys left the config file: they fall back to the dot-config value, else the default
	 * @param loaded log each change (a reload, not the start)
	 */
	public static void loadCacheForConfigFile(SimpleProperties ps, Names defNames, FieldNameObjectMap valueDefNames,
			boolean removed, boolean loaded) {
		List bad = new ArrayList();
		for (Enumeration e = ps.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String[] old = (String[]) values.get(key);
			if (removed) {
				if (fromDotConfig.contains(key))
					continue;
				values.remove(key);
			} else {
				String[] v = ps.getPropertyList(key);
				if (v == null)
					continue;
				v = clean(v);
				if (!fits(key, v)) {
					bad.add(key + " = " + Arrays.toString(v));
					values.remove(key);
				} else {
					values.put(key, v);
				}
				fromDotConfig.remove(key);
			}
			if (loaded)
				logChange(key, old);
		}
		// logged once the file's log settings apply
		for (int i = 0; i < bad.size(); i++)
			Logger.info("I001", "Bad value in config file, the default is used : " + bad.get(i), true);
	}

	/**
	 * @param ps the dot-config file's entries, or (removed) those of the keys taken out of the config file
	 * @param removed false at the start: the cache is initialised afterwards
	 * @param loaded log each change
	 */
	public static void loadCacheForDotConfig(SimpleProperties ps, Names defNames, Names ignoreNames,
			FieldNameObjectMap valueDefNames, boolean removed, boolean loaded) {
		for (Enumeration e = ps.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (isIgnored(ignoreNames, key) || containsKeyFromConfigFile(key))
				continue;
			String[] v = ps.getPropertyList(key);
			if (v == null)
				continue;
			String[] old = (String[]) values.get(key);
			values.put(key, clean(v));
			fromDotConfig.add(key);
			if (loaded)
				logChange(key, old);
		}
		if (!removed)
			initialize = true;
	}

	/**
	 * The dot-config file is empty: it takes the defaults of all known keys (but the ignored ones and those of the
	 * config file), and is to be saved.
	 */
	public static void loadCacheForDotConfig(Names defNames, FieldNameObjectMap valueDefNames, Names ignoreNames) {
		SimpleProperties dot = getDotConfigFile();
		for (int i = 0; i < defNames.size(); i++) {
			String key = (String) defNames.get(i);
			if (isIgnored(ignoreNames, key) || containsKeyFromConfigFile(key))
				continue;
			String[] v = toStrings(defaultOf(key));
			values.put(key, v);
			fromDotConfig.add(key);
			dot.put(key, v);
		}
		modified = true;
	}

	public static void setNonPublicClass(String[] classNames) {
		IntKeyHashtable table = new IntKeyHashtable();
		for (int i = 0; i < classNames.length; i++)
			members(table, classNames[i].trim());
		nonPublic = table;
	}

	/** entries <code>"&lt;class&gt; &lt;member&gt;"</code> */
	public static void setNonPublicMethod(String[] members) {
		IntKeyHashtable table = nonPublic;
		for (int i = 0; i < members.length; i++) {
			String entry = members[i].trim();
			int blank = entry.indexOf(' ');
			if (blank <= 0)
				continue;
			members(table, entry.substring(0, blank)).put(entry.substring(blank + 1).trim());
		}
	}

	/* ---------------------------------------------------------------- helpers */

	/** the set of members of a class, under the hash of its dotted and of its internal name */
	private static StringSet members(IntKeyHashtable table, String className) {
		StringSet set = (StringSet) table.get(className.hashCode());
		if (set == null) {
			set = new StringSet();
			table.put(className.hashCode(), set);
			table.put(className.replace('.', '/').hashCode(), set);
		}
		return set;
	}

	private static String set(String key) {
		String[] v = (String[]) values.get(key);
		return v == null || v.length == 0 ? null : v[0].trim();
	}

	/** the default of a key: the installed definitions, else the base definitions */
	static Object defaultOf(String key) {
		FieldNameObjectMap defs = valueDefs;
		if (defs != null) {
			Object o = defs.get(key);
			if (o != null)
				return o;
		}
		try {
			Field f = AgentBaseConfigValueDef.class.getField(key);
			return f.get(null);
		} catch (Exception e) {
			return null;
		}
	}

	private static long defaultNumber(String key) {
		Object def = defaultOf(key);
		if (def instanceof Number)
			return ((Number) def).longValue();
		try {
			return def == null ? 0 : Long.parseLong(String.valueOf(def).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** does the value fit the type of the key's default */
	private static boolean fits(String key, String[] v) {
		Object def = defaultOf(key);
		if (!(def instanceof Boolean) && !(def instanceof Number))
			return true;
		if (v.length != 1)
			return false;
		String s = v[0].trim();
		try {
			if (def instanceof Boolean)
				return "true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s);
			if (def instanceof Byte)
				Byte.parseByte(s);
			else if (def instanceof Short)
				Short.parseShort(s);
			else if (def instanceof Integer)
				Integer.parseInt(s);
			else if (def instanceof Long)
				Long.parseLong(s);
			else
				Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	static String[] toStrings(Object o) {
		if (o == null)
			return new String[0];
		if (o instanceof String[])
			return (String[]) o;
		if (o instanceof StringSet)
			return ((StringSet) o).toStrings();
		if (o instanceof Collection) {
			List list = new ArrayList();
			for (Iterator it = ((Collection) o).iterator(); it.hasNext();)
				list.add(String.valueOf(it.next()));
			return (String[]) list.toArray(new String[list.size()]);
		}
		if (o.getClass().isArray())
			return new String[0];
		String s = String.valueOf(o);
		return s.length() == 0 ? new String[0] : new String[] { s };
	}

	/** without null and empty values */
	private static String[] clean(String[] v) {
		if (v == null)
			return new String[0];
		List list = new ArrayList(v.length);
		for (int i = 0; i < v.length; i++) {
			if (v[i] != null && v[i].length() > 0)
				list.add(v[i]);
		}
		return list.size() == v.length ? v : (String[]) list.toArray(new String[list.size()]);
	}

	private static void logChange(String key, String[] old) {
		String before = old == null ? "(default)" : Arrays.toString(old);
		String after = values.containsKey(key) ? Arrays.toString(getValues(key)) : "(default) " + Arrays.toString(getValues(key));
		if (!before.equals(after))
			Logger.info("I022", "changed option value : " + key + ", before = " + before + ", after = " + after, true);
	}

	private static boolean isIgnored(Names ignoreNames, String key) {
		if ("trace_collection".equals(key) || "trace_throwable".equals(key))
			return false;
		return ignoreNames != null && ignoreNames.hasName(key);
	}

	/** reads a file of key=value lines; an absent or unreadable file gives no entries */
	static SimpleProperties read(File file) {
		Map entries = new LinkedHashMap();
		if (file.isFile()) {
			BufferedReader in = null;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				in = new BufferedReader(new InputStreamReader(fis, encoding()));
				String line;
				while ((line = in.readLine()) != null) {
					String trimmed = line.trim();
					if (trimmed.length() == 0 || trimmed.startsWith("#") || trimmed.startsWith("!"))
						continue;
					Properties p = new Properties();
					p.load(new StringReader(trimmed));
					for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
						String key = (String) e.nextElement();
						List list = (List) entries.get(key);
						if (list == null)
							entries.put(key, list = new ArrayList());
						list.add(p.getProperty(key));
					}
				}
			} catch (IOException e) {
				Logger.info("I001", "Cannot read " + file.getAbsolutePath() + " : " + e, true);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				} else if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
		}
		SimpleProperties ps = new SimpleProperties();
		for (Iterator it = entries.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			List list = (List) e.getValue();
			ps.put((String) e.getKey(), (String[]) list.toArray(new String[list.size()]));
		}
		return ps;
	}

	private static String encoding() {
		String enc = getValue("encoding");
		return enc.length() == 0 ? "UTF-8" : enc;
	}
}
