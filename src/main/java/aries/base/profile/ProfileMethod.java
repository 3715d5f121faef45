/*
 * Static entry point that forwards method start, end, capture and stack-trace events to the
 * IProfileMethod installed with set; while none is installed every call does nothing and start
 * returns null.
 */
package aries.base.profile;

import aries.base.Parameter;

/**
 * Injected code pushes a captured return value as (String sig, Object value, int hash);
 * the delegate takes (int, String, Object).
 */
public class ProfileMethod {

	/**
	 * Volatile, so a delegate installed by set on one thread is seen by the injected calls running
	 * on every other thread.
	 */
	private static volatile IProfileMethod delegate;

	public static void set(IProfileMethod profile) {
		delegate = profile;
	}

	public static Object start(int stapiId, String methodSignature) {
		// The field is read once into p, so a set(null) racing with this call cannot leave p null
		// after the check.
		IProfileMethod p = delegate;
		if (p == null) {
			return null;
		}
		return p.start(stapiId, methodSignature);
	}

	public static void end(Object mtdInfo) {
		IProfileMethod p = delegate;
		if (p == null) {
			return;
		}
		p.end(mtdInfo);
	}

	public static void end(Object mtdInfo, Throwable throwable) {
		IProfileMethod p = delegate;
		if (p == null) {
			return;
		}
		p.end(mtdInfo, throwable);
	}

	public static void capture(int apiId, String apiType, Parameter param) {
		IProfileMethod p = delegate;
		if (p == null) {
			return;
		}
		p.capture(apiId, apiType, param);
	}

	/**
	 * The id arrives last here and is moved first for the delegate. Because returnValue has the
	 * static type Object, the delegate's Object overload is chosen even when the value is a
	 * Parameter at runtime.
	 */
	public static void capture(String apiType, Object returnValue, int apiId) {
		IProfileMethod p = delegate;
		if (p == null) {
			return;
		}
		p.capture(apiId, apiType, returnValue);
	}

	public static void stackTrace(String rootCacheKey) {
		IProfileMethod p = delegate;
		if (p == null) {
			return;
		}
		p.stackTrace(rootCacheKey);
	}
}
