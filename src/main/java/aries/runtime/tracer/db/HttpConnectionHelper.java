/*
 * Static helpers for instrumenting HttpURLConnection calls: they get a connection's URL, turn it
 * into a display name, and tell whether a recorded external call is a request. The type constants
 * are the tags kept under "type" in an external call's topology map, and the private constructor
 * stops instantiation.
 */
package aries.runtime.tracer.db;

import aries.lang.profile.PiExternalCall;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnectionHelper {

	protected static final String URL_CONNECTION_TYPE = "URL_CONNECTION";
	protected static final String URL_CONNECTION_INFO_TYPE = "URL_CONNECTION_INFO";

	protected static final String URL_CONNECTION_REQUEST_TYPE = "URL_CONNECTION_REQUEST";
	protected static final String URL_CONNECTION_RESPONSE_TYPE = "URL_CONNECTION_RESPONSE";
	
	protected static final String MESSAGE_HEADER_CLASS = "sun.net.www.MessageHeader";
	
	private HttpConnectionHelper() {
	}
	
	static URL getConnectionUrl(HttpURLConnection connection) {
		if (connection == null) return null;
		
		URL url = connection.getURL();
		if (url == null) return null;

		return url;
	}
	
	static String buildConnectionName(URL connUrl) {
		if (connUrl == null) {
			return "";
		}

		StringBuilder hostInfo = new StringBuilder();
		hostInfo.append(connUrl.getProtocol()).append(":").append("//").append(connUrl.getHost()).append(":").append(connUrl.getPort());
		return URL_CONNECTION_TYPE + " (url=" + hostInfo + ")";
	}

	static boolean isRequestCall(PiExternalCall call) {
		if (call == null) return false;
		
		// A call with no type entry counts as not a request.
		final String type = (String)call.referenceForTopology.get("type");
		if (type == null) {
			return false;
		}
		return type.equals(URL_CONNECTION_REQUEST_TYPE);
	}

}
