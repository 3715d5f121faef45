/*
 * Forwards method start and end just as ProfileMethod does, but through its own delegate field, so
 * sampling and full method profiling can be installed or cleared independently.
 */
package aries.base.profile;

public class ProfileMethodSampling {

	private static volatile IProfileMethod delegate;

	public static void set(IProfileMethod profile) {
		delegate = profile;
	}

	public static Object start(int stapiId, String methodSignature) {
		// The local copy keeps the check and the call on the same delegate while set may run
		// concurrently.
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
}
