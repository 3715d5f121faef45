/*
 * Callback contract receiving a request message at start and a message context at end, each with a
 * message array.
 */
package aries.base.profile;

public interface IProfileOSB {
	void start(Object requestMessage, Object messageJavaArray);
	void end(Object messageContext, Object messageJavaArray);
}
