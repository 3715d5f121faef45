/*
 * Lets the IProfileSocket installed by set replace a socket's input and output streams and observe
 * its close. Without one, both streams pass through unchanged and close does nothing.
 */
package aries.base.profile;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ProfileSocket {

	private static volatile IProfileSocket delegate;

	public static void set(IProfileSocket profile) {
		delegate = profile;
	}

	/** the returned stream replaces the socket's own stream */
	public static InputStream getInSocket(InputStream inputStream, Socket socket) {
		IProfileSocket p = delegate;
		if (p == null) {
			return inputStream;
		}
		return p.getInSocket(inputStream, socket);
	}

	public static OutputStream getOutSocket(OutputStream outputStream, Socket socket) {
		IProfileSocket p = delegate;
		if (p == null) {
			// For example, with no delegate getOutSocket(out, s) returns out itself, so the
			// socket's own stream stays in use.
			return outputStream;
		}
		return p.getOutSocket(outputStream, socket);
	}

	public static void close(Socket socket) {
		IProfileSocket p = delegate;
		if (p == null) {
			return;
		}
		p.close(socket);
	}
}
