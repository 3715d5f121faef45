package aries.nio;

import aries.net.CommandRequest;
import aries.net.CommandResponse;

import java.util.concurrent.CountDownLatch;

/**
 * Sends a request and waits for its answer.
 */
public class BlockingRequestUtil {

	/**
	 * @return the response; a time-out, the close of the connection or a failure the peer
	 *         answered is thrown as an IllegalStateException naming it
	 */
	public static CommandResponse receiveResponse(CommandRequest request, long timeoutMillis, CommandRequestSendTarget target, Object priority) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		final Object[] result = new Object[1];
		target.enque(priority, request, timeoutMillis, new CommandResponseReceiveHandler() {
			public void handle(CommandResponse response) {
				result[0] = response;
				done.countDown();
			}
		}, new RequestFailHandler() {
			public void handleTimeOut() {
				result[0] = "Response time out";
				done.countDown();
			}

			public void handleClosed() {
				result[0] = "Connection closed";
				done.countDown();
			}
		}, new CommandFailureReceiveHandler() {
			public void handleNotAvailableKey() {
				result[0] = "Not available key";
				done.countDown();
			}

			public void handleInternalError() {
				result[0] = "Internal error";
				done.countDown();
			}

			public void handleInvalidSessionStatus() {
				result[0] = "Invalid session status";
				done.countDown();
			}
		});
		done.await();
		if (result[0] instanceof CommandResponse) {
			return (CommandResponse) result[0];
		}
		throw new IllegalStateException(result[0] + ": " + request);
	}
}
