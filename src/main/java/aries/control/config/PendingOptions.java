/*
 * Holds configuration changes that have been received but not yet applied, in a static concurrent
 * map from option name to a STRINGS or LONG_BYTES value. setValues first drops changes that would
 * leave the cached configuration unchanged. sendPendingCommands turns the map into handler
 * commands and then clears it: one command for all general options, one each for raw GUID and raw
 * user bytes, and one that toggles trace collection. applyPending writes the pending keys to the
 * dot config file through a ConfigSaver and reads the same map, so it writes nothing once
 * sendPendingCommands has cleared it.
 */
package aries.control.config;

import aries.base.IRequestHandler;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.handler.ConfigRequestHandler;
import aries.control.handler.MethodStackRequestHandler;
import aries.lang.LONG_BYTES;
import aries.lang.STRINGS;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PendingOptions {

	private PendingOptions() {
		super();
	}

	/**
	 * Shared by every caller; keys are option names and values are TYPE instances, either STRINGS
	 * from setValues or LONG_BYTES from setBytes.
	 */
	private static final Map pendingOptions = new ConcurrentHashMap();

	private static final IRequestHandler guidHandler = new ConfigRequestHandler();

	private static final IRequestHandler userHandler = new MethodStackRequestHandler();

	private static final ConfigSaver saver = new ConfigSaver();

	private static final String messageValue = "MESSAGE";

	public static boolean hasPendingOptions() {
		int baseOptions = 0;
		if (pendingOptions.containsKey("service_guid_raw")) baseOptions++;
		if (pendingOptions.containsKey("service_user_raw")) baseOptions++;

		// The raw GUID and raw user entries do not count as pending options. For example, a map
		// holding service_guid_raw and one other key has size 2, which is greater than 1, so the
		// result is true.
		boolean hasPending = pendingOptions.size() > baseOptions;
		if (hasPending) {
			Logger.info("I001", "exist pending options : ");
			for (Iterator it = pendingOptions.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry e = (Map.Entry)it.next();
				Logger.info("I001", "  pending option => " + e.toString());
			}
		}
		return hasPending;
	}

	public static void setBytes(String key, byte[] values) {
		// A null array is stored as an empty LONG_BYTES, so sendPendingCommands sees zero bytes
		// and sends no command for that key.
		pendingOptions.put(key, values != null ? new LONG_BYTES(values) : new LONG_BYTES());
	}

	public static void setValues(String key, String[] values) {
		// A value equal to the cached one, compared with Arrays.equals, is dropped; this does not
		// remove an earlier pending entry for the same key.
		if (isSameValue(key, values)) {
			return;
		}

		// The values for request_reject_type are stored unless the single value, once mapped,
		// already matches the cache.
		if ("request_reject_type".equals(key) &&  applyRejectType(values)) {
			return;
		}

		// Ignore clearing a reject parameter whose current value is blank
		if ((key.equals("repetitive_call_reject_message") || key.equals("repetitive_call_reject_redirect_url"))
			&& isEmptyOverride(key, values)) {
				return;
		}

		// Ignore '0' setting to grouping option
		if ((key.equals("high_priority_url_for_plc_group") || key.equals("low_priority_url_for_plc_group"))
			&& isDisabledValue(key, values)) {
				return;
		}

		// A null array is stored as an empty STRINGS.
		pendingOptions.put(key, values != null ? new STRINGS(values) : new STRINGS());
	}

	/**
	 * True only when the cache holds an empty array and the new value is exactly the single string
	 * "0".
	 */
	private static boolean isDisabledValue(String key, String[] values) {
		String[] current = ConfigCache.getValues(key);

		return (current != null) &&
			  (current.length == 0) &&
			  (values != null) &&
			  (values.length == 1) &&
			  (values[0].equals("0"));
	}

	/**
	 * True when the cache holds exactly one empty string and the new value is an empty array.
	 */
	private static boolean isEmptyOverride(String key, String[] values) {
		String[] current = ConfigCache.getValues(key);

		return isBlankArray(current) && (values != null) && (values.length == 0);
	}

	private static boolean isBlankArray(String[] values) {
		return (values != null) && (values.length == 1) && values[0].length() == 0;
	}

	public static void setStrings(String key, STRINGS values) {
		setValues(key, values.value);
	}

	private static boolean isSameValue(String key, String[] values) {
		String[] current = ConfigCache.getValues(key);
		return Arrays.equals(current, values);
	}

	private static boolean applyRejectType(String[] values) {
		// Only a single value is mapped; zero or several values return false, so setValues stores
		// them as given.
		if ((values.length == 0) || (values.length > 1)) return false;

		// MESSAGE in any letter case is compared as "0" and every other single value as "1"; for
		// example "message" with a cached value of ["0"] returns true and nothing is stored.
		if (messageValue.equalsIgnoreCase(values[0])) {
			return isSameValue("request_reject_type", new String[] { "0" /*Message*/ });
		} else {
			return isSameValue("request_reject_type", new String[] { "1" });
		}
	}

	/**
	 * A missing key or a STRINGS entry gives an empty array instead of null.
	 */
	public static byte[] getBytes(String key) {
		TYPE type = (TYPE)pendingOptions.get(key);
		if (type instanceof LONG_BYTES) {
			LONG_BYTES longBytes = (LONG_BYTES)type;
			return longBytes.value;
		} else {
			return new byte[0];
		}
	}

	public static String[] getStrings(String key) {
		return getStringsOr(key, new String[0]);
	}

	/**
	 * The default is returned for a missing key and for a key holding bytes.
	 */
	public static String[] getStringsOr(String key, String[] defaultValues) {
		TYPE type = (TYPE)pendingOptions.get(key);
		if (type instanceof STRINGS) {
			STRINGS stringValues = (STRINGS)type;
			return stringValues.value;
		} else {
			return defaultValues;
		}
	}

	public static void sendPendingCommands() {
		// Command 102 carries every general option as a serialized TMAP and is sent even when that
		// map is empty.
		dispatch(guidHandler, new CommandRequest(guidHandler.getKey(), (byte)102, collectGeneralOptions().toBytes()));

		TYPE service_guid = (TYPE)pendingOptions.get("service_guid_raw");
		// Sent only when the stored bytes are non-empty; the cast relies on raw keys having been
		// set through setBytes.
		if ((service_guid != null) && (service_guid.toBytes().length > 0)) {
			dispatch(guidHandler, new CommandRequest(guidHandler.getKey(), (byte)70, ((LONG_BYTES)service_guid).value));
		}

		TYPE user = (TYPE)pendingOptions.get("service_user_raw");
		if ((user != null) && (user.toBytes().length > 0)) {
			dispatch(guidHandler, new CommandRequest(guidHandler.getKey(), (byte)80, ((LONG_BYTES)user).value));
		}

		TYPE trace = (TYPE)pendingOptions.get("trace_collection");
		if (trace instanceof STRINGS) {
			STRINGS traceValue = (STRINGS)trace;
			// Only the first value counts: exactly "true" sends command 30, exactly "false" sends
			// command 40, and anything else sends nothing.
			String value = traceValue.get(0);
			if ("true".equals(value)) {
				dispatch(userHandler, new CommandRequest(userHandler.getKey(), (byte)30, new byte[0]));
			} else if ("false".equals(value)) {
				dispatch(userHandler, new CommandRequest(userHandler.getKey(), (byte)40, new byte[0]));
			}
		}

		// Reached only if every dispatch returns. dispatch logs a NotAvailableCommandException and
		// carries on, but any other exception skips the clear.
		pendingOptions.clear();
	}

	/**
	 * A NotAvailableCommandException is logged at debug level, so one unavailable command does not
	 * stop the commands after it.
	 */
	private static void dispatch(IRequestHandler handler, CommandRequest request) {
		try {
			handler.process(request);
		} catch (NotAvailableCommandException e) {
			Logger.debug("I001", e.getMessage(), 10);
		}
	}

	private static TMAP collectGeneralOptions() {
		// The loop walks a snapshot of the keys taken before it starts.
		List pendingKeys = Arrays.asList(pendingOptions.keySet().toArray(new String[pendingOptions.size()]));

		TMAP map = new TMAP();
		String key;
		for (Iterator it = pendingKeys.iterator(); it.hasNext();) {
			key = (String)it.next();
			if (!isGeneralOption(key)) {
				continue;
			}
			map.put(key, (TYPE)pendingOptions.get(key));
		}
		return map;
	}

	/**
	 * General means not one of the three GUID keys or the three user keys. So trace_collection is
	 * sent in command 102 as well as driving command 30 or 40.
	 */
	private static boolean isGeneralOption(String key) {
		return !isGuidKey(key) && !isUserKey(key);
	}

	private static boolean isGuidKey(String key) {
		return key.equals("service_guid_param") ||
		   key.equals("service_guid_return") ||
		   key.equals("service_guid_raw");
	}

	private static boolean isUserKey(String key) {
		return key.equals("service_user_param") ||
		   key.equals("service_user_return") ||
		   key.equals("service_user_raw");
	}

	/**
	 * The snapshot from Arrays.asList allows the in-place sort that writeOptions performs.
	 */
	public static boolean applyPending() {
		List pendingKeys = Arrays.asList(pendingOptions.keySet().toArray(new String[pendingOptions.size()]));
		return saver.writeOptions(pendingKeys, false);
	}

}
