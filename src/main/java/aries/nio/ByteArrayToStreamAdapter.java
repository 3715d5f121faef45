/*
 * Turns the byte stream into length-framed arrays and back. Incoming chunks feed a small parser
 * that first collects the 4 header bytes, then fills an array of the announced size, and passes
 * each complete array to the inner array-level handler. Outgoing arrays taken from the inner
 * handler get the length prefix. The parse state lives in the per-connection handler, so headers
 * and arrays may be split over any number of chunks.
 */
package aries.nio;

/**
 * Frames byte arrays on the stream: a 4-byte big-endian length, then the bytes. A frame
 * longer than maxArraySize closes the connection.
 */
public class ByteArrayToStreamAdapter {

	public static ByteStreamProtocol wrap(final ByteArrayExchangingProtocol inner, final int maxArraySize) {
		return new ByteStreamProtocol() {
			public ByteExchangeHandler handleNewConnection(final ConnectionHandle connection, Runnable writeRequester) {
				final ByteExchangeHandler innerHandler = inner.handleNewConnection(connection, writeRequester);
				return new ByteExchangeHandler() {
					private final byte[] header = new byte[4];
					private int headerLength = 0;
					private byte[] array = null;
					private int arrayLength = 0;

					public void handleReceived(byte[] buf, int offset, int length) {
						int end = offset + length;
						// Parsing stops once a close was requested, for example by the inner
						// handler on a bad array, so the rest of the chunk is dropped.
						while (offset < end && connection.isConnected()) {
							if (array == null) {
								header[headerLength++] = buf[offset++];
								if (headerLength < 4) {
									continue;
								}
								headerLength = 0;
								int size = ((header[0] & 0xff) << 24) | ((header[1] & 0xff) << 16) | ((header[2] & 0xff) << 8) | (header[3] & 0xff);
								// A header with the top bit set decodes as a negative int, which
								// is rejected together with oversize values.
								if (size < 0 || size > maxArraySize) {
									connection.requestToClose("Received array size is out of range (" + size + ")");
									return;
								}
								array = new byte[size];
								arrayLength = 0;
							} else {
								int n = Math.min(end - offset, array.length - arrayLength);
								System.arraycopy(buf, offset, array, arrayLength, n);
								arrayLength += n;
								offset += n;
							}
							// Also reached right after a header of size 0: 00 00 00 00 creates an
							// empty array that is delivered at once.
							if (arrayLength == array.length) {
								byte[] a = array;
								array = null;
								innerHandler.handleReceived(a, 0, a.length);
							}
						}
					}

					public byte[] extractPendingBytes() {
						byte[] a = innerHandler.extractPendingBytes();
						if (a == null) {
							return null;
						}
						byte[] frame = new byte[4 + a.length];
						frame[0] = (byte) (a.length >>> 24);
						frame[1] = (byte) (a.length >>> 16);
						frame[2] = (byte) (a.length >>> 8);
						frame[3] = (byte) a.length;
						System.arraycopy(a, 0, frame, 4, a.length);
						return frame;
					}

					public void handleClosed() {
						innerHandler.handleClosed();
					}
				};
			}
		};
	}
}
