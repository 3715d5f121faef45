/*
 * Callback contract for a thread being created, given by name or by Thread, and for its end.
 */
package aries.base.profile;

public interface IProfileThread {
	void profile(Thread invoker, String threadName);
	void profile(Thread invoker, Thread thread);
	void end(Thread thread, Throwable th);
}
