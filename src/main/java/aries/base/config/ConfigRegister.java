package aries.base.config;

/**
 * Looks up options that have no definition (no default), such as <code>guid_by_http_session</code>.
 */
public class ConfigRegister {

	/** the option's value, or null when the configuration does not set it */
	public static String find(String key) {
		return ConfigCache.containsKey(key) ? ConfigCache.getValue(key) : null;
	}
}
