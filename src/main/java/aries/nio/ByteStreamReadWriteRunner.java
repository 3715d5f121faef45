/*
 * Runs one connected socket: the calling thread reads and passes chunks to the protocol's handler,
 * and a task on the executor writes. The two share lock, writeRequested and closeReason: the
 * protocol's writeRequester sets the flag and wakes the writer, which clears it and drains
 * extractPendingBytes. requestToClose records the first reason, wakes the writer and closes the
 * socket, which makes a blocked read or write fail so both loops end; the reader then calls
 * handleClosed.
 */
package aries.nio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executor;

/**
 * Runs one connected socket with a ByteStreamProtocol, on blocking I/O: the calling thread
 * reads, a task on the executor writes whatever the protocol has pending once it asks for
 * writing. The read time-out of 1 s lets the reader poll the stopper. run() returns when the
 * connection is closed, after the protocol's handleClosed.
 */
public class ByteStreamReadWriteRunner implements ConnectionHandle {
	private static final int POLL_MILLIS = 1000;

	private final Socket socket;
	private final ByteStreamProtocol protocol;
	private final Executor executor;
	private final StopperV3 stopperOrNull;
	private final ConnectionInfo info;

	private final Object lock = new Object();
	private volatile String closeReason = null;
	/**
	 * Guarded by lock; a request that arrives while the writer drains sets it again, so the writer
	 * makes one more pass instead of missing the new data.
	 */
	private boolean writeRequested = false;

	public ByteStreamReadWriteRunner(Socket socket, ByteStreamProtocol protocol, Executor executor, StopperV3 stopperOrNull) {
		this.socket = socket;
		this.protocol = protocol;
		this.executor = executor;
		this.stopperOrNull = stopperOrNull;
		this.info = new ConnectionInfo(socket.getLocalAddress().getHostAddress(), socket.getLocalPort(), socket.getInetAddress().getHostAddress(), socket.getPort());
	}

	public void run() {
		ByteExchangeHandler handler = null;
		try {
			// A read waits at most POLL_MILLIS and then throws SocketTimeoutException, which the
			// loop skips so the stopper is checked about once a second.
			socket.setSoTimeout(POLL_MILLIS);
			// Disables Nagle's algorithm so small frames leave at once instead of waiting for more
			// data.
			socket.setTcpNoDelay(true);
			final InputStream in = socket.getInputStream();
			final OutputStream out = socket.getOutputStream();
			handler = protocol.handleNewConnection(this, new Runnable() {
				public void run() {
					synchronized (lock) {
						writeRequested = true;
						lock.notifyAll();
					}
				}
			});
			final ByteExchangeHandler writingHandler = handler;
			executor.execute(new Runnable() {
				public void run() {
					writeLoop(writingHandler, out);
				}
			});
			byte[] buf = new byte[8192];
			while (isConnected()) {
				if (stopperOrNull != null && stopperOrNull.isRequested()) {
					requestToClose("Stop requested");
					break;
				}
				int n;
				try {
					n = in.read(buf);
				} catch (SocketTimeoutException e) {
					continue;
				}
				if (n < 0) {
					requestToClose("Closed by peer");
					break;
				}
				handler.handleReceived(buf, 0, n);
			}
		} catch (IOException e) {
			requestToClose("Read failed: " + e);
		} catch (RuntimeException e) {
			requestToClose("Protocol error: " + e);
		} finally {
			// Sets a reason when none was set yet, so the writer ends; handleClosed follows the
			// close and runs once, since this finally runs once.
			requestToClose("Closed");
			if (handler != null) {
				handler.handleClosed();
			}
		}
	}

	private void writeLoop(ByteExchangeHandler handler, OutputStream out) {
		try {
			while (true) {
				synchronized (lock) {
					while (!writeRequested && isConnected()) {
						lock.wait();
					}
					// Cleared before draining, so a write request made during the drain is not
					// lost.
					writeRequested = false;
				}
				if (!isConnected()) {
					return;
				}
				byte[] bytes;
				// The handler returns null when it has nothing more; each array is written in full
				// before the next is asked for.
				while ((bytes = handler.extractPendingBytes()) != null) {
					out.write(bytes);
				}
				out.flush();
			}
		} catch (IOException e) {
			requestToClose("Write failed: " + e);
		} catch (InterruptedException e) {
			requestToClose("Writer interrupted");
		} catch (RuntimeException e) {
			requestToClose("Protocol error: " + e);
		}
	}

	public ConnectionInfo getConnectionInfo() {
		return info;
	}

	public void requestToClose(String reason) {
		synchronized (lock) {
			// Only the first reason is kept; later calls return without touching the socket again.
			if (closeReason != null) {
				return;
			}
			closeReason = reason;
			lock.notifyAll();
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	public boolean isConnected() {
		// closeReason is volatile, so this read needs no lock.
		return closeReason == null;
	}

	public String getCloseReasonOrNull() {
		return closeReason;
	}

	public String toString() {
		return info.toString();
	}
}
