/*
 * Static entry point that forwards each HttpURLConnection passed to connect to the installed
 * delegate, and ignores it while none is set.
 */
package aries.base.profile;

import java.net.HttpURLConnection;

public class ProfileHttpURLConnection {

	private static volatile IProfileHttpURLConnection delegate;

	public static void set(IProfileHttpURLConnection profile) {
		delegate = profile;
	}

	public static void connect(HttpURLConnection con) {
		IProfileHttpURLConnection p = delegate;
		if (p == null) {
			return;
		}
		p.connect(con);
	}
}
