/*
 * Delegate contract behind ProfileHttpURLConnection, receiving each connection passed to connect.
 */
package aries.base.profile;

import java.net.HttpURLConnection;

public interface IProfileHttpURLConnection {
	void connect(HttpURLConnection con);
}
