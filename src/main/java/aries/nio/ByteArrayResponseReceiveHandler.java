package aries.nio;

public interface ByteArrayResponseReceiveHandler {
	void handleResponse(byte[] response);

	/**
	 * failure is one of the FAIL_ and LOCAL_ constants of ByteArrayRespondingToExchangingAdapter.
	 */
	void handleFailure(byte failure);
}
