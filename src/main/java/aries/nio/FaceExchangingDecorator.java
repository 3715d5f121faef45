/*
 * Gates each connection of the inner protocol behind a face handshake. extractPendingBytes hands
 * out the local face first, and handleReceived gathers exactly face.length bytes and compares
 * them. Only a match creates the inner handler; after that, reads, writes and the close pass to
 * it. The handler's lock orders innerHandler and closed, so a close that arrives during the
 * handshake still reaches a freshly created inner handler.
 */
package aries.nio;

import java.util.Arrays;

/**
 * Outermost layer: each side first sends its face (a fixed tag) and reads the peer's. The
 * inner protocol sees the connection only once the faces matched; a mismatch closes it.
 */
public class FaceExchangingDecorator {

	public static ByteStreamProtocol wrap(final ByteStreamProtocol inner, final byte[] face) {
		return new ByteStreamProtocol() {
			public ByteExchangeHandler handleNewConnection(final ConnectionHandle connection, final Runnable writeRequester) {
				// Asks for a write at once, so the local face goes out before anything has been
				// read.
				writeRequester.run();
				return new ByteExchangeHandler() {
					private final byte[] received = new byte[face.length];
					private int receivedLength = 0;
					private boolean faceSent = false;
					private volatile ByteExchangeHandler innerHandler = null;
					private boolean closed = false;

					public void handleReceived(byte[] buf, int offset, int length) {
						if (innerHandler != null) {
							innerHandler.handleReceived(buf, offset, length);
							return;
						}
						// Takes only the bytes still missing from the face: with a 4-byte face, 3
						// bytes held and 10 arriving, n = 1 and the other 9 go to the inner
						// handler further down.
						int n = Math.min(length, face.length - receivedLength);
						System.arraycopy(buf, offset, received, receivedLength, n);
						receivedLength += n;
						if (receivedLength < face.length) {
							return;
						}
						if (!Arrays.equals(received, face)) {
							connection.requestToClose("Face mismatch: " + new String(received));
							return;
						}
						ByteExchangeHandler h = inner.handleNewConnection(connection, writeRequester);
						synchronized (this) {
							innerHandler = h;
							if (closed) {
								h.handleClosed();
								return;
							}
						}
						writeRequester.run();
						if (length > n) {
							h.handleReceived(buf, offset + n, length - n);
						}
					}

					public byte[] extractPendingBytes() {
						if (!faceSent) {
							faceSent = true;
							return face;
						}
						ByteExchangeHandler h = innerHandler;
						return h == null ? null : h.extractPendingBytes();
					}

					public void handleClosed() {
						ByteExchangeHandler h;
						synchronized (this) {
							closed = true;
							h = innerHandler;
						}
						if (h != null) {
							h.handleClosed();
						}
					}
				};
			}
		};
	}
}
