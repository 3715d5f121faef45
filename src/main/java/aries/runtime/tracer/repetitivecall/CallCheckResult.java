/*
 * Byte codes returned by RepetitiveCallFilter.checkRepetitiveCall. The private constructor keeps
 * the class to constants only.
 */
package aries.runtime.tracer.repetitivecall;

public class CallCheckResult {

	public static final byte PASS = 1;
	public static final byte ALLOWED_IP = 2;
	public static final byte UNKNOWN_IP = 3;
	public static final byte BLOCKED_IP = 4;
	public static final byte RATE_LIMITED = 5;

	private CallCheckResult() {
	}

}
