/*
 * Defaults of the base options as public static final fields, which ConfigCache.defaultOf reads by
 * reflection with getField(key). A same-named entry in the installed AgentConfigValueDef map takes
 * precedence over these. Each field's type decides which config-file strings ConfigCache.fits
 * accepts. A number or boolean default needs exactly one value that parses as that type, otherwise
 * it is logged and the default stays. Because the lookup is reflective, adding a public field
 * makes a new key with that default, and renaming one changes its key.
 */
package aries.base.config;

import java.io.File;

import aries.base.util.BaseConfigureUtils;
import aries.util.StringSet;

/**
 * Defaults of the base options: the agent's identity, its files, logging and the switches of the base layer.
 * The key of an option is its field name; {@code aries.config.AgentConfigValueDef} adds the module options.
 */
public class AgentBaseConfigValueDef {

	/**
	 * Protected, so only a subclass or a class in this package can create instances.
	 */
	protected AgentBaseConfigValueDef() {
	}

	/* data server and identity */
	public final static String server_address = "127.0.0.1";
	/**
	 * Int default: a config value must pass Integer.parseInt, and a key given on two lines is
	 * rejected because fits needs exactly one value.
	 */
	public final static int server_port = 5000;
	/**
	 * Short default: 40000 fails Short.parseShort, so it is rejected and 1000 stays.
	 */
	public final static short domain_id = 1000;
	public final static short inst_id = 0;
	/**
	 * An empty array becomes no values in toStrings, so getValue returns "".
	 */
	public final static String[] inst_id_array = {};
	public final static int inst_id_array_position = 0;
	/**
	 * toStrings turns an empty string into no values.
	 */
	public final static String inst_name = "";
	public final static int agent_id = 0;
	public final static String agent_name = "";

	/* switches */
	public final static boolean enable = true;
	/**
	 * Boolean defaults accept only "true" or "false", ignoring case; "yes" is rejected and false
	 * applies.
	 */
	public final static boolean debug_mode = false;
	public final static boolean topology_mode = false;
	public final static boolean enable_sql_trace = true;

	/* files and log */
	public final static String encoding = "UTF-8";
	/**
	 * Computed when the class is initialised, so it is not a compile-time constant and is not
	 * inlined into other classes.
	 */
	public final static String log_dir = BaseConfigureUtils.getAgentPath("logs");
	public final static String log_encoding = "UTF-8";
	public final static boolean log_rotation = true;
	public final static short log_max_age = 10;
	/**
	 * Byte default: the value must parse with Byte.parseByte, range -128..127.
	 */
	public final static byte log_level = 0;
	public final static String dump_dir = BaseConfigureUtils.getAgentPath("dump");
	public final static String service_dump_dir = BaseConfigureUtils.getAgentPath("dump" + File.separator + "service");
	public final static String[] startup = {};

	/* traces of JDK classes */
	public final static boolean trace_collection = false;
	public final static boolean trace_file = true;
	public final static boolean trace_socket = true;
	public final static boolean trace_thread = true;
	public final static boolean trace_throwable = false;
	public final static boolean trace_oom = true;
	public final static boolean trace_rmi = true;
	public final static boolean trace_xml_parser = true;
	public final static boolean trace_http_url_connection = true;
	/**
	 * PlatformObjectCounter applies this only when it is above 0, so 0 or a negative number keeps
	 * its own 1000.
	 */
	public final static int collection_minimum_trace_count = 1000;
	/**
	 * PlatformObjectCounter's own field starts at 0, but getInt falls back to this 10000 when the
	 * key is unset, and being above 0 it is applied.
	 */
	public final static int collection_auto_stack_trace_count = 10000;
	public final static boolean enable_socket_wrapper = false;
	public final static boolean enable_socket_wrapper_trace = false;
	public final static boolean enable_mongodb_trace = true;
	public final static boolean enable_mongodb_connection_trace = true;
	public final static boolean enable_detect_oom_on_thread = false;
	public final static boolean enable_detect_http_incomplete_request = false;

	/* automatic method profiling */
	public final static boolean enable_auto_profile = false;
	/**
	 * Only the reference is final; the set's contents can change. getStringSet copies the elements
	 * into a new set when it falls back to a default.
	 */
	public final static StringSet auto_profile_ignore_package = new StringSet();
	public final static StringSet auto_profile_method_class = new StringSet();
	public final static int auto_profile_method_class_max_count = 100;
	public final static int auto_profile_method_elapsed_time = 100;
	/**
	 * Long default, checked with Long.parseLong.
	 */
	public final static long auto_profile_method_ignore_elapsed_time = 10;
	public final static long auto_profile_transaction_elapsed_time = 3000;
	public final static int auto_profile_transaction_check_interval = 5000;
	public final static int auto_profile_sampling_interval = 100;
	public final static int auto_profile_sampling_stack_depth = 30;
	public final static int auto_profile_queue_size = 1000;
	public final static long auto_profile_history_clear_interval = 3600000;

	/* class transformation */
	public final static StringSet _allow_bci_class = new StringSet();
	public final static StringSet _ignore_bci_pattern = new StringSet();
	static {
		_ignore_bci_pattern.put("sun.reflect.");
		_ignore_bci_pattern.put("jdk.internal.reflect.");
		_ignore_bci_pattern.put("java.lang.invoke.");
		_ignore_bci_pattern.put("com.sun.proxy.");
		_ignore_bci_pattern.put("jdk.proxy");
	}
	public final static boolean _ignore_anonymous_class = true;
}
