/*
 * Callback contract in which getInSocket and getOutSocket return a stream, either the given one or
 * a replacement, and close reports a socket being closed.
 */
package aries.base.profile;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public interface IProfileSocket {
	InputStream getInSocket(InputStream inputStream, Socket socket);
	OutputStream getOutSocket(OutputStream outputStream, Socket socket);
	void close(Socket socket);
}
