/*
 * Delegate contract behind ProfileMongoDB. ProfileMongoDB returns the result of cursorHasNext in
 * place of the original hasNext, so an implementation must return hasNext to leave iteration
 * unchanged.
 */
package aries.base.profile;

public interface IProfileMongoDB {
	Object start(Object dbCollection, String methodName, int sqlType, String what, Object query);
	void end(Object ctx, Throwable throwable);
	void cursorOpen(Object cursor, Object st);
	void cursorClose(Object cursor, Object st);
	boolean cursorHasNext(boolean hasNext, Object cursor, Object st);
	void cursorNext(Object cursor, Object st);
}
