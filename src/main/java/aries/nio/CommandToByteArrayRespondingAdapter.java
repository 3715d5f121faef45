/*
 * Maps commands onto byte-array requests in both directions of a connection. An outgoing command
 * is encoded and sent through the byte-array sender, and its answer or failure code is turned into
 * a call of the matching command-level handler. An incoming request is decoded into a
 * CommandRequest and passed to the command handler with targets that encode its response or map
 * its failure onto the wire codes.
 */
package aries.nio;

import aries.net.CommandRequest;
import aries.net.CommandResponse;

/**
 * Commands as byte arrays. A request is: 2-byte big-endian level1 key, 1-byte level2 key,
 * then the body; a response is the body. Each body is preceded by 1 byte, 0 for a null body
 * (nothing follows) and 1 otherwise.
 */
public class CommandToByteArrayRespondingAdapter {

	public static ByteArrayRespondingProtocol wrap(final CommandProtocol protocol) {
		return new ByteArrayRespondingProtocol() {
			public ByteArrayRequestReceiveHandler handleNewConnection(ConnectionHandle connection, final ByteArrayRequestSendTarget requestSender) {
				final CommandRequestReceiveHandler handler = protocol.handleNewConnectionAndGetRequestHandler(connection, new CommandRequestSendTarget() {
					public void enque(Object priority, CommandRequest request, long timeoutMillis, final CommandResponseReceiveHandler responseHandler,
							final RequestFailHandler failHandler, final CommandFailureReceiveHandler failureHandler) {
						// Example: level1 0x0102, level2 5 and body {9} encode as 01 02 05 01 09;
						// a null body as 01 02 05 00.
						byte[] body = nullable(request.body);
						byte[] bytes = new byte[3 + body.length];
						bytes[0] = (byte) (request.level1Key >>> 8);
						bytes[1] = (byte) request.level1Key;
						bytes[2] = request.level2Key;
						System.arraycopy(body, 0, bytes, 3, body.length);
						requestSender.enque(priority, bytes, timeoutMillis, new ByteArrayResponseReceiveHandler() {
							public void handleResponse(byte[] response) {
								responseHandler.handle(new CommandResponse(nullableBody(response, 0)));
							}

							public void handleFailure(byte failure) {
								switch (failure) {
								// Local codes go to failHandler and peer codes to failureHandler;
								// any other code, FAIL_INTERNAL_ERROR among them, is reported as
								// an internal error.
								case ByteArrayRespondingToExchangingAdapter.LOCAL_TIME_OUT:
									failHandler.handleTimeOut();
									break;
								case ByteArrayRespondingToExchangingAdapter.LOCAL_CLOSED:
									failHandler.handleClosed();
									break;
								case ByteArrayRespondingToExchangingAdapter.FAIL_NOT_AVAILABLE_KEY:
									failureHandler.handleNotAvailableKey();
									break;
								case ByteArrayRespondingToExchangingAdapter.FAIL_INVALID_SESSION_STATUS:
									failureHandler.handleInvalidSessionStatus();
									break;
								default:
									failureHandler.handleInternalError();
								}
							}
						});
					}
				});
				return new ByteArrayRequestReceiveHandler() {
					public void handle(byte[] request, int id, final ByteArrayResponseSendTarget responseSender) {
						// The two key bytes are joined and cast to short, so level1 keys above
						// 0x7FFF come back negative, matching the signed short the sender split
						// with >>> 8.
						CommandRequest command = new CommandRequest((short) (((request[0] & 0xff) << 8) | (request[1] & 0xff)), request[2], nullableBody(request, 3));
						handler.handle(command, id, new CommandResponseSendTarget() {
							public void enque(CommandResponse response) {
								responseSender.enqueResponse(nullable(response.nullableBody));
							}
						}, new CommandFailureSendTarget() {
							public void enqueNotAvailableKey() {
								responseSender.enqueFailure(ByteArrayRespondingToExchangingAdapter.FAIL_NOT_AVAILABLE_KEY);
							}

							public void enqueInternalError() {
								responseSender.enqueFailure(ByteArrayRespondingToExchangingAdapter.FAIL_INTERNAL_ERROR);
							}
						});
					}
				};
			}
		};
	}

	private static byte[] nullable(byte[] bodyOrNull) {
		if (bodyOrNull == null) {
			return new byte[] { 0 };
		}
		byte[] bytes = new byte[1 + bodyOrNull.length];
		bytes[0] = 1;
		System.arraycopy(bodyOrNull, 0, bytes, 1, bodyOrNull.length);
		return bytes;
	}

	private static byte[] nullableBody(byte[] bytes, int offset) {
		// A missing marker byte counts as a null body; with a marker of 1 the rest is the body, so
		// {1, 7} at offset 0 gives {7} and {1} gives an empty body.
		if (bytes.length <= offset || bytes[offset] == 0) {
			return null;
		}
		byte[] body = new byte[bytes.length - offset - 1];
		System.arraycopy(bytes, offset + 1, body, 0, body.length);
		return body;
	}
}
