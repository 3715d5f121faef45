/*
 * Builds, once at class load, a lookup from configuration key to an Integer point-cut id. Each
 * group of keys registers under one id. Callers look a key up in names and get its id, or null for
 * a key not listed, so a changed key tells which point-cut's classes to redefine.
 */
package aries.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys whose change redefines the classes of one point-cut: key → point-cut id (as registered by the control
 * module and dispatched by ConfigDispatcher).
 */
public class AgentConfigRedefineDef {

	/**
	 * Filled only in the static initializer, which the JVM completes before any other thread can
	 * use the class, so readers after that see every entry.
	 */
	public static final Map names = new HashMap();

	static {
		// The groups for ids 11, 23, 51, 56 and 60 take a whole selection family: class, super,
		// interface and pattern, plus their ignore forms. The other ids each take a single param
		// or return key.
		put(11, new String[] { "profile_method_class", "profile_method_super", "profile_method_interface",
				"profile_method_pattern", "profile_method_ignore_class", "profile_method_ignore_super",
				"profile_method_ignore_interface", "profile_method_ignore_pattern" });
		put(14, new String[] { "profile_method_param" });
		put(15, new String[] { "profile_method_return" });
		put(17, new String[] { "service_guid_return" });
		put(18, new String[] { "service_guid_param" });
		put(21, new String[] { "service_user_param" });
		put(22, new String[] { "service_user_return" });
		put(23, new String[] { "application_start_point", "profile_service_class", "profile_service_super",
				"profile_service_interface", "profile_service_pattern", "profile_service_ignore_class",
				"profile_service_ignore_super", "profile_service_ignore_interface", "profile_service_ignore_pattern" });
		put(29, new String[] { "profile_service_name_param" });
		put(30, new String[] { "profile_service_name_return" });
		put(31, new String[] { "transaction_client_ip_parameter" });
		put(32, new String[] { "transaction_client_ip_return" });
		put(51, new String[] { "profile_externalcall_class", "profile_externalcall_super",
				"profile_externalcall_interface", "profile_externalcall_pattern", "profile_externalcall_ignore_class",
				"profile_externalcall_ignore_super", "profile_externalcall_ignore_interface",
				"profile_externalcall_ignore_pattern" });
		put(53, new String[] { "profile_externalcall_name_param" });
		put(54, new String[] { "profile_externalcall_name_return" });
		put(56, new String[] { "service_append_naming_class", "service_append_naming_super",
				"service_append_naming_interface", "service_append_naming_pattern", "service_append_naming_ignore_class",
				"service_append_naming_ignore_super", "service_append_naming_ignore_interface",
				"service_append_naming_ignore_pattern" });
		put(58, new String[] { "service_append_naming_param" });
		put(59, new String[] { "service_append_naming_return" });
		put(60, new String[] { "profile_custom_class", "profile_custom_super", "profile_custom_interface",
				"profile_custom_pattern", "profile_custom_ignore_class", "profile_custom_ignore_super",
				"profile_custom_ignore_interface", "profile_custom_ignore_pattern" });
	}

	/**
	 * Every key in the group maps to the same boxed id. A key listed under two ids would keep the
	 * later one, since put replaces the earlier value.
	 */
	private static void put(int pointCutId, String[] keys) {
		for (int i = 0; i < keys.length; i++)
			names.put(keys[i], Integer.valueOf(pointCutId));
	}

	private AgentConfigRedefineDef() {
	}
}
