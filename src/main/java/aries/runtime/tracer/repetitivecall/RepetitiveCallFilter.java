/*
 * Decides per request whether the client IP may proceed. IPs are keyed by their CRC64 hash in
 * three bounded tables: allowed IPs from configuration, blocked IPs from configuration plus those
 * caught exceeding the limit, and per-IP call counters. checkRepetitiveCall tests, in order,
 * unknown IP, allowed, blocked and rate limit. A block or rate-limit hit marks the current trace
 * and raises an error. The load methods rebuild the tables from configuration, keeping observed
 * blocks.
 */
package aries.runtime.tracer.repetitivecall;

import aries.base.config.ConfigCache;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.CurrentActiveObject;
import aries.util.CRC64;
import aries.util.IpUtil;
import aries.util.LongKeyHashedBoundQueue;
import aries.util.LongKeyHashedBoundQueueIterable;

public class RepetitiveCallFilter {

	/**
	 * Capacity of the counter table; the allowed and blocked tables use 107.
	 */
	static final int maxRecords = 100000;

	private static RepetitiveCallFilter _instance;

	private LongKeyHashedBoundQueue counters = null;

	private LongKeyHashedBoundQueue allowedIps = null;

	// blocked IPs, both configured ones and those that exceeded the call limit
	private LongKeyHashedBoundQueue callRecords = null;

	/**
	 * Lazily creates the shared instance under the class lock.
	 */
	public static synchronized RepetitiveCallFilter getInstance() {
		if (_instance == null) {
			_instance = new RepetitiveCallFilter();
		}
		return _instance;
	}

	public RepetitiveCallFilter() {
		this.counters = new LongKeyHashedBoundQueue(maxRecords);
		this.allowedIps = new LongKeyHashedBoundQueue(107);
		this.callRecords = new LongKeyHashedBoundQueue(107);
		loadAllowedIps();
		loadBlockedIps();
	}

	public void loadAllowedIps() {
		// Replaced rather than cleared, so addresses removed from configuration disappear on
		// reload.
		this.allowedIps = new LongKeyHashedBoundQueue(107);
		putIpAddresses(allowedIps, ConfigCache.getValues("repetitive_call_allowed_ip_address"));
	}

	public void loadBlockedIps() {
		// Observed blocks are carried over, configured ones are re-read, and the new table is
		// swapped in with one assignment.
		LongKeyHashedBoundQueue newBlockedIps = copyObservedRecords();
		putIpAddresses(newBlockedIps, ConfigCache.getValues("repetitive_call_blocked_ip_address"));
		this.callRecords = newBlockedIps;
	}

	public void resetCallRecordsIfDisabled() {
		if (!ConfigCache.getBoolean("enable_repetitive_call_observation")) {
			// Turning observation off drops every blocked entry, configured ones included, until
			// loadBlockedIps runs again.
			this.callRecords = new LongKeyHashedBoundQueue(107);
		}
	}

	private LongKeyHashedBoundQueue copyObservedRecords() {
		LongKeyHashedBoundQueue newCallRecords = new LongKeyHashedBoundQueue(107);
		for (LongKeyHashedBoundQueue.Entry e : (Iterable<LongKeyHashedBoundQueue.Entry>) LongKeyHashedBoundQueueIterable.create(this.callRecords)) {
			CallRecord r = (CallRecord) e.value;
			if (!r.fromConfig) { // 설정파일을 통한 컨피그는 복사하지 않는다
				// Re-keyed from the stored address, matching how lookups hash it.
				newCallRecords.put(CRC64.calc(r.ip), r);
			}
		}
		return newCallRecords;
	}

	private void putIpAddresses(LongKeyHashedBoundQueue ips, String[] addresses) {
		for (String address : addresses) {
			// Empty addresses are skipped.
			if (address.length() > 0) {
				ips.put(CRC64.calc(address), newRecord(address, true));
			}
		}
	}

	public byte checkRepetitiveCall() {
		String ip = IpUtil.toString(CurrentActiveObject.getIpAddress());
		// unknown ip
		if (ip.equals("unknown")) {
			// Unknown clients are neither counted nor blocked.
			return CallCheckResult.UNKNOWN_IP;
		}
		long ipHashcode = CRC64.calc(ip);
		// allow ip
		if (allowedIps.contains(ipHashcode)) {
			return CallCheckResult.ALLOWED_IP;
		}
		// block ip
		if (containsRecord(ipHashcode)) {
			// Blocked IPs are not counted further.
			onRepetitiveCall();
			return CallCheckResult.BLOCKED_IP;
		}
		// rate limit
		if (checkFrequency(ip, ipHashcode)) {
			onRepetitiveCall();
			return CallCheckResult.RATE_LIMITED;
		}
		return CallCheckResult.PASS;
	}

	private void onRepetitiveCall() {
		markTraceRepetitive();
		raiseRepetitiveCallError();
	}

	void clearAll() {
		this.counters.clear();
		this.allowedIps.clear();
		this.callRecords.clear();
	}

	private boolean checkFrequency(String ip, long ipHashcode) {
		// Window index is epoch seconds divided by the configured period: 12345 s with period 10
		// gives window 1234. A period of 0 makes this division throw.
		short currentWindow = (short) ((System.currentTimeMillis() / 1000) / (ConfigCache.getInt("repetitive_call_check_second_time")));
		CallCounter counter = getCounter(ip, currentWindow);
		// Counted before the window test. A stale window resets to 1, so the current call still
		// counts.
		counter.count++;
		if (isInWindow(currentWindow, counter)) {
			// With a limit of 5, the fifth call in one window blocks the IP, and a limit of 1
			// blocks its first call.
			if (isLimitReached(counter)) {
				callRecords.put(ipHashcode, newRecord(ip, false));
				// The counter is dropped because later calls from this IP stop at the blocked
				// check.
				counters.remove(ipHashcode);
				return true;
			}
		} else {
			counter.window = currentWindow;
			counter.count = 1;
		}
		return false;
	}

	private void raiseRepetitiveCallError() {
		ActiveObjectErrorRaiser.raise((short) 1023, "url=" + CurrentActiveObject.getServiceName() + ", ip="
				+ IpUtil.toString(CurrentActiveObject.getIpAddress()), true);
	}

	private boolean containsRecord(long ipHashcode) {
		return this.callRecords.contains(ipHashcode);
	}

	private void markTraceRepetitive() {
		// Sets a status code on the current trace so it shows as a repetitive call.
		CurrentActiveObject.setActiveServiceStatusCode(23);
	}

	private boolean isLimitReached(CallCounter counter) {
		return counter.count >= ConfigCache.getInt("repetitive_call_limit_count");
	}

	private boolean isInWindow(short currentWindow, CallCounter counter) {
		return counter.window == currentWindow;
	}

	private CallCounter getCounter(String ip, short currentWindow) {
		// Same hash the caller already computed for this IP.
		long ipHashcode = CRC64.calc(ip);
		CallCounter counter = (CallCounter) counters.get(ipHashcode);
		if (counter == null) {
			counter = newCounter(currentWindow);
			counters.put(ipHashcode, counter);
		}
		return counter;
	}

	private CallCounter newCounter(short currentWindow) {
		return (new CallCounter(currentWindow, (short) 0));
	}

	private CallRecord newRecord(String ip, boolean fromConfig) {
		return new CallRecord(ip, System.currentTimeMillis(), fromConfig);
	}

	/**
	 * Returns the live table. A later loadBlockedIps or reset swaps in a new one, leaving this
	 * reference outdated.
	 */
	public LongKeyHashedBoundQueue getCallRecords() {
		return this.callRecords;
	}

}
