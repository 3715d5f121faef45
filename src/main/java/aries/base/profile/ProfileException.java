/*
 * Static entry point that passes a throwable to the one-argument profile method of the installed
 * IProfileException, and ignores it while none is set.
 */
package aries.base.profile;

public class ProfileException {

	private static volatile IProfileException delegate;

	public static void set(IProfileException profile) {
		delegate = profile;
	}

	public static void profile(Throwable ex) {
		IProfileException p = delegate;
		if (p == null) {
			return;
		}
		p.profile(ex);
	}
}
