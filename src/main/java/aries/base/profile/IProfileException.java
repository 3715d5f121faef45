/*
 * Delegate contract behind ProfileException, which forwards only the one-argument profile method.
 */
package aries.base.profile;

public interface IProfileException {
	void profile(Throwable ex);
	void profile(Object ctx, Throwable ex);
}
