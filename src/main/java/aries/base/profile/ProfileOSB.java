/*
 * Passes the start and end message events to the IProfileOSB installed by set; both hooks do
 * nothing while none is installed.
 */
package aries.base.profile;

public class ProfileOSB {

	private static volatile IProfileOSB delegate;

	public static void set(IProfileOSB profile) {
		delegate = profile;
	}

	public static void start(Object requestMessage, Object messageJavaArray) {
		IProfileOSB p = delegate;
		if (p == null) {
			return;
		}
		p.start(requestMessage, messageJavaArray);
	}

	public static void end(Object messageContext, Object messageJavaArray) {
		IProfileOSB p = delegate;
		if (p == null) {
			return;
		}
		p.end(messageContext, messageJavaArray);
	}
}
