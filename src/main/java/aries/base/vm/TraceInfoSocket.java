/*
 * Traces one socket stream wrapper. The stream (through inner) and its Socket are both held
 * weakly, so each getter returns null once that object is collected.
 */
package aries.base.vm;

import java.lang.ref.WeakReference;
import java.net.Socket;

public class TraceInfoSocket extends TraceInfo<TraceInfoSocket> {
	private final WeakReference<Socket> socket;

	public TraceInfoSocket(SocketStream stream, Socket socket, String application) {
		super(stream, application);
		this.socket = new WeakReference<Socket>(socket);
	}

	public Socket getSocket() {
		return socket.get();
	}

	public SocketStream getStream() {
		return (SocketStream) inner.get();
	}
}
