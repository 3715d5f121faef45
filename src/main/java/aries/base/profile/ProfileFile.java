/*
 * Static entry point that forwards file open and close events to the IProfileFile installed with
 * set, and ignores them while none is set.
 */
package aries.base.profile;

public class ProfileFile {

	private static volatile IProfileFile delegate;

	public static void set(IProfileFile profile) {
		delegate = profile;
	}

	public static void openFile(Object object, Object filename) {
		// A single read of the volatile field keeps a concurrent set(null) from causing a
		// NullPointerException.
		IProfileFile p = delegate;
		if (p == null) {
			return;
		}
		p.openFile(object, filename);
	}

	public static void closeFile(Object object) {
		IProfileFile p = delegate;
		if (p == null) {
			return;
		}
		p.closeFile(object);
	}
}
