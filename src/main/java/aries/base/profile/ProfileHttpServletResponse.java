/*
 * Static entry point that forwards a sendError status code to the installed delegate, and ignores
 * it while none is set.
 */
package aries.base.profile;

public class ProfileHttpServletResponse {

	private static volatile IProfileHttpServletResponse delegate;

	public static void set(IProfileHttpServletResponse profile) {
		delegate = profile;
	}

	public static void sendError(int statusCode) {
		IProfileHttpServletResponse p = delegate;
		if (p == null) {
			return;
		}
		p.sendError(statusCode);
	}
}
