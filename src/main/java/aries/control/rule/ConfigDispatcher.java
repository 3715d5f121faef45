/*
 * Asks ClassRedefineUtil to redefine classes named in ConfigCache options, grouped by numeric
 * profile type. dispatch routes a profile type to one apply method per option family. Parameter
 * types read a StringKeyHashtable, and return and class-selection types read string arrays. An
 * apply method acts only when isOptionUpdated is true, and in the multi-key groups only for the
 * option whose name equals the given key. clearOptionList and setOptionList call dispatch with
 * false and then redefine the entries they were given directly.
 */
package aries.control.rule;

import aries.base.config.ConfigCache;
import aries.util.StringKeyHashtable;

import java.util.List;

public class ConfigDispatcher {

	private ConfigDispatcher() {
		super();
	}

	/**
	 * Covers each profile type that dispatch handles, once each, passing false for
	 * isOptionUpdated. Type 23 comes last, after the other service types 29 and 30.
	 */
	public static void initAll() {
		initCustomProfile(60);
		initMethodProfile(14);
		initMethodProfile(15);
		initMethodProfile(11);

		initExternalCall(53);
		initExternalCall(54);
		initExternalCall(51);

		initServiceAppend(58);
		initServiceAppend(59);
		initServiceAppend(56);

		initTransactionClient(31);
		initTransactionClient(32);

		initServiceUser(21);
		initServiceUser(22);

		initServiceGuid(18);
		initServiceGuid(17);

		initServiceProfile(29);
		initServiceProfile(30);

		initServiceProfile(23);
	}

	/**
	 * Types 23, 29 and 30 all reach applyServiceOption, and unknown types are ignored. The key is
	 * compared only by the multi-key groups; the transaction, user and GUID groups ignore it.
	 */
	public static void dispatch(int profileType, String key, boolean isOptionUpdated) {
		switch (profileType) {
		case 23:
			applyServiceOption(profileType, key, isOptionUpdated);
			return;

		case 60:
			applyCustomOption(profileType, key, isOptionUpdated);
			return;

		case 14:
		case 15:
		case 11:
			applyMethodOption(profileType, key, isOptionUpdated);
			return;

		case 53:
		case 54:
		case 51:
			applyExternalCallOption(profileType, key, isOptionUpdated);
			return;

		case 58:
		case 59:
		case 56:
			applyServiceAppendOption(profileType, key, isOptionUpdated);
			return;

		case 31:
		case 32:
			applyTransactionOption(profileType, isOptionUpdated);
			return;

		case 21:
		case 22:
			applyUserOption(profileType, isOptionUpdated);
			return;

		case 18:
		case 17:
			applyGuidOption(profileType, isOptionUpdated);
			return;

		case 29:
		case 30:
			applyServiceOption(profileType, key, isOptionUpdated);
			return;

		default:
			return;
		}
	}

	/**
	 * Both this method and updateEntries convert the list to a String array, so every entry must
	 * be a String or toArray throws ArrayStoreException. This method uses redefineNamedClasses,
	 * while updateEntries uses redefineNames.
	 */
	private static void clearEntries(List entries, int transformerType) {
		ClassRedefineUtil.redefineNamedClasses((String[])entries.toArray(new String[entries.size()]), transformerType);
	}

	public static void updateEntries(List entries, int transformerType) {
		ClassRedefineUtil.redefineNames((String[]) entries.toArray(new String[entries.size()]), transformerType);
	}

	/**
	 * Since dispatch gets false here, it makes no redefine call; only the given entries are
	 * redefined, and a null or empty list is skipped.
	 */
	public static void clearOptionList(List entries, int optionType, String key) {
		dispatch(optionType, key, false);
		if ((entries != null) && (!entries.isEmpty())) {
			clearEntries(entries, optionType);
		}
	}

	/**
	 * Same flow as clearOptionList, except the entries go to updateEntries.
	 */
	public static void setOptionList(List entries, int optionType, String key) {
		dispatch(optionType, key, false);
		if ((entries != null) && (!entries.isEmpty())) {
			updateEntries(entries, optionType);
		}
	}

	private static void initCustomProfile(int profileType) {
		applyCustomOption(profileType, null, false);
	}

	public static void initMethodProfile(int profileType) {
		applyMethodOption(profileType, null, false);
	}

	private static void initExternalCall(int profileType) {
		applyExternalCallOption(profileType, null, false);
	}

	private static void initServiceAppend(int profileType) {
		applyServiceAppendOption(profileType, null, false);
	}

	private static void initTransactionClient(int profileType) {
		applyTransactionOption(profileType, false);
	}

	public static void initServiceUser(int profileType) {
		applyUserOption(profileType, false);
	}

	public static void initServiceGuid(int profileType) {
		applyGuidOption(profileType, false);
	}

	public static void initServiceProfile(int profileType) {
		applyServiceOption(profileType, null, false);
	}

	/**
	 * Type 18 uses the parameter table and type 17 the return values. Neither compares a key, so
	 * any update redefines them.
	 */
	public static void applyGuidOption(int profileType, boolean isOptionUpdated) {
		switch (profileType) {
		case 18:
			applyTable(isOptionUpdated, ConfigCache.getHashtableForValues("service_guid_param"), profileType);
			return;

		case 17:
			applyValues(isOptionUpdated, ConfigCache.getValues("service_guid_return"), profileType);
			return;

		default:
			return;
		}
	}

	/**
	 * Type 31 uses the client IP parameter table and type 32 the return values, with no key check.
	 */
	private static void applyTransactionOption(int profileType, boolean isOptionUpdated) {
		switch (profileType) {
		case 31:
			applyTable(isOptionUpdated, ConfigCache.getHashtableForValues("transaction_client_ip_parameter"), profileType);
			return;

		case 32:
			applyValues(isOptionUpdated, ConfigCache.getValues("transaction_client_ip_return"), profileType);
			return;

		default:
			return;
		}
	}

	/**
	 * Type 21 uses the user parameter table and type 22 the return values, with no key check.
	 */
	public static void applyUserOption(int profileType, boolean isOptionUpdated) {
		switch (profileType) {
		case 21:
			applyTable(isOptionUpdated, ConfigCache.getHashtableForValues("service_user_param"), profileType);
			return;

		case 22:
			applyValues(isOptionUpdated, ConfigCache.getValues("service_user_return"), profileType);
			return;

		default:
			return;
		}
	}

	/**
	 * Types 14 and 15 apply on any update. Type 11 checks nine selection options and applies only
	 * the one named by key. For example, key profile_method_super with an update redefines only
	 * the names in profile_method_super.
	 */
	private static void applyMethodOption(int profileType, String key, boolean isOptionUpdated) {
		switch (profileType) {
		case 14:
			applyTable(isOptionUpdated, ConfigCache.getHashtableForValues("profile_method_param"), profileType);
			return;

		case 15:
			applyValues(isOptionUpdated, ConfigCache.getValues("profile_method_return"), profileType);
			return;

		case 11:
			applyValues(isOptionUpdated && "profile_method_class".equals(key), ConfigCache.getValues("profile_method_class"), profileType);

			applyValues(isOptionUpdated && "profile_method_super".equals(key), ConfigCache.getValues("profile_method_super"), profileType);

			applyValues(isOptionUpdated && "profile_method_interface".equals(key), ConfigCache.getValues("profile_method_interface"), profileType);

			applyValues(isOptionUpdated && "profile_method_pattern".equals(key), ConfigCache.getValues("profile_method_pattern"), profileType);

			applyValues(isOptionUpdated && "profile_method_ignore_class".equals(key), ConfigCache.getValues("profile_method_ignore_class"), profileType);

			applyValues(isOptionUpdated && "profile_method_ignore_super".equals(key), ConfigCache.getValues("profile_method_ignore_super"), profileType);

			applyValues(isOptionUpdated && "profile_method_ignore_interface".equals(key), ConfigCache.getValues("profile_method_ignore_interface"), profileType);

			applyValues(isOptionUpdated && "profile_method_ignore_pattern".equals(key), ConfigCache.getValues("profile_method_ignore_pattern"), profileType);

			applyValues(isOptionUpdated && "auto_profile_method_class".equals(key), ConfigCache.getValues("auto_profile_method_class"), profileType);
		// Case 11 falls through to here, which only returns.
		default:
			return;
		}
	}

	/**
	 * Type 60 checks eight options and applies only the one whose name equals key; a null key, as
	 * passed by initCustomProfile, matches none of them.
	 */
	private static void applyCustomOption(int profileType, String key, boolean isOptionUpdated) {
		switch (profileType) {
		case 60:
			applyValues(isOptionUpdated && "profile_custom_class".equals(key), ConfigCache.getValues("profile_custom_class"), profileType);

			applyValues(isOptionUpdated && "profile_custom_super".equals(key), ConfigCache.getValues("profile_custom_super"), profileType);

			applyValues(isOptionUpdated && "profile_custom_interface".equals(key), ConfigCache.getValues("profile_custom_interface"), profileType);

			applyValues(isOptionUpdated && "profile_custom_pattern".equals(key), ConfigCache.getValues("profile_custom_pattern"), profileType);

			applyValues(isOptionUpdated && "profile_custom_ignore_class".equals(key), ConfigCache.getValues("profile_custom_ignore_class"), profileType);

			applyValues(isOptionUpdated && "profile_custom_ignore_super".equals(key), ConfigCache.getValues("profile_custom_ignore_super"), profileType);

			applyValues(isOptionUpdated && "profile_custom_ignore_interface".equals(key), ConfigCache.getValues("profile_custom_ignore_interface"), profileType);

			applyValues(isOptionUpdated && "profile_custom_ignore_pattern".equals(key), ConfigCache.getValues("profile_custom_ignore_pattern"), profileType);
		default:
			return;
		}
	}

	/**
	 * Type 58 applies its table on any update, but type 59 also requires the key to be
	 * service_append_naming_return, unlike the return types 15, 17, 22, 30 and 32.
	 */
	private static void applyServiceAppendOption(int profileType, String key, boolean isOptionUpdated) {
		switch (profileType) {
		case 58:
			applyTable(isOptionUpdated, ConfigCache.getHashtableForValues("service_append_naming_param"), profileType);
			return;

		case 59:
			applyValues(isOptionUpdated && "service_append_naming_return".equals(key), ConfigCache.getValues("service_append_naming_return"), profileType);
			return;

		case 56:
			applyValues(isOptionUpdated && "service_append_naming_class".equals(key), ConfigCache.getValues("service_append_naming_class"), profileType);

			applyValues(isOptionUpdated && "service_append_naming_super".equals(key), ConfigCache.getValues("service_append_naming_super"), profileType);

			applyValues(isOptionUpdated && "service_append_naming_interface".equals(key), ConfigCache.getValues("service_append_naming_interface"), profileType);

			applyValues(isOptionUpdated && "service_append_naming_pattern".equals(key), ConfigCache.getValues("service_append_naming_pattern"), profileType);

			applyValues(isOptionUpdated && "service_append_naming_ignore_class".equals(key), ConfigCache.getValues("service_append_naming_ignore_class"), profileType);

			applyValues(isOptionUpdated && "service_append_naming_ignore_super".equals(key), ConfigCache.getValues("service_append_naming_ignore_super"), profileType);

			applyValues(isOptionUpdated && "service_append_naming_ignore_interface".equals(key), ConfigCache.getValues("service_append_naming_ignore_interface"), profileType);

			applyValues(isOptionUpdated && "service_append_naming_ignore_pattern".equals(key), ConfigCache.getValues("service_append_naming_ignore_pattern"), profileType);
		default:
			return;
		}
	}

	/**
	 * Type 53 applies its table on any update; type 54 and the eight options of type 51 each
	 * require a matching key.
	 */
	private static void applyExternalCallOption(int profileType, String key, boolean isOptionUpdated) {
		switch (profileType) {
		case 53:
			applyTable(isOptionUpdated, ConfigCache.getHashtableForValues("profile_externalcall_name_param"), profileType);
			return;

		case 54:
			applyValues(isOptionUpdated && "profile_externalcall_name_return".equals(key), ConfigCache.getValues("profile_externalcall_name_return"), profileType);
			return;

		case 51:
			applyValues(isOptionUpdated && "profile_externalcall_class".equals(key), ConfigCache.getValues("profile_externalcall_class"), profileType);

			applyValues(isOptionUpdated && "profile_externalcall_super".equals(key), ConfigCache.getValues("profile_externalcall_super"), profileType);

			applyValues(isOptionUpdated && "profile_externalcall_interface".equals(key), ConfigCache.getValues("profile_externalcall_interface"), profileType);

			applyValues(isOptionUpdated && "profile_externalcall_pattern".equals(key), ConfigCache.getValues("profile_externalcall_pattern"), profileType);

			applyValues(isOptionUpdated && "profile_externalcall_ignore_class".equals(key), ConfigCache.getValues("profile_externalcall_ignore_class"), profileType);

			applyValues(isOptionUpdated && "profile_externalcall_ignore_super".equals(key), ConfigCache.getValues("profile_externalcall_ignore_super"), profileType);

			applyValues(isOptionUpdated && "profile_externalcall_ignore_interface".equals(key), ConfigCache.getValues("profile_externalcall_ignore_interface"), profileType);

			applyValues(isOptionUpdated && "profile_externalcall_ignore_pattern".equals(key), ConfigCache.getValues("profile_externalcall_ignore_pattern"), profileType);
		default:
			return;
		}
	}

	/**
	 * Types 29 and 30 apply on any update. Type 23 checks nine options, including
	 * application_start_point, and applies only the one named by key.
	 */
	private static void applyServiceOption(int profileType, String key, boolean isOptionUpdated) {
		switch (profileType) {
		case 29:
			applyTable(isOptionUpdated, ConfigCache.getHashtableForValues("profile_service_name_param"), profileType);
			return;

		case 30:
			applyValues(isOptionUpdated, ConfigCache.getValues("profile_service_name_return"), profileType);
			return;

		case 23:
			applyValues(isOptionUpdated && "application_start_point".equals(key), ConfigCache.getValues("application_start_point"), profileType);

			applyValues(isOptionUpdated && "profile_service_class".equals(key), ConfigCache.getValues("profile_service_class"), profileType);

			applyValues(isOptionUpdated && "profile_service_super".equals(key), ConfigCache.getValues("profile_service_super"), profileType);

			applyValues(isOptionUpdated && "profile_service_interface".equals(key), ConfigCache.getValues("profile_service_interface"), profileType);

			applyValues(isOptionUpdated && "profile_service_pattern".equals(key), ConfigCache.getValues("profile_service_pattern"), profileType);

			applyValues(isOptionUpdated && "profile_service_ignore_class".equals(key), ConfigCache.getValues("profile_service_ignore_class"), profileType);

			applyValues(isOptionUpdated && "profile_service_ignore_super".equals(key), ConfigCache.getValues("profile_service_ignore_super"), profileType);

			applyValues(isOptionUpdated && "profile_service_ignore_interface".equals(key), ConfigCache.getValues("profile_service_ignore_interface"), profileType);

			applyValues(isOptionUpdated && "profile_service_ignore_pattern".equals(key), ConfigCache.getValues("profile_service_ignore_pattern"), profileType);
		default:
			return;
		}
	}

	/**
	 * Nothing is redefined when isOptionUpdated is false or values is null or empty. Otherwise
	 * every name is redefined under profileType.
	 */
	private static void applyValues(boolean isOptionUpdated, String[] values, int profileType) {
		if (isOptionUpdated && (values != null) && (values.length > 0)) {
			ClassRedefineUtil.redefineNames(values, profileType);
		}
	}

	/**
	 * A table is passed on only when isOptionUpdated is true; null or empty tables are then
	 * skipped in applyTableIfPresent.
	 */
	private static void applyTable(boolean isOptionUpdated, StringKeyHashtable values, int profileType) {
		if (isOptionUpdated) {
			applyTableIfPresent(values, profileType);
		}
	}

	private static void applyTableIfPresent(StringKeyHashtable table, int profileType) {
		if ((table == null) || (table.isEmpty())) {
			return;
		}
		ClassRedefineUtil.redefineTable(table, profileType);
	}

}
