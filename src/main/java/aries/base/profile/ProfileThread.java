/*
 * Forwards thread events to the IProfileThread installed by set. The two profile overloads name
 * the other thread by String or by Thread, and end carries any Throwable.
 */
package aries.base.profile;

public class ProfileThread {

	private static volatile IProfileThread delegate;

	public static void set(IProfileThread profile) {
		delegate = profile;
	}

	public static void profile(Thread invoker, String threadName) {
		IProfileThread p = delegate;
		if (p == null) {
			return;
		}
		p.profile(invoker, threadName);
	}

	public static void profile(Thread invoker, Thread thread) {
		IProfileThread p = delegate;
		if (p == null) {
			return;
		}
		p.profile(invoker, thread);
	}

	public static void end(Thread thread, Throwable th) {
		IProfileThread p = delegate;
		if (p == null) {
			return;
		}
		p.end(thread, th);
	}
}
