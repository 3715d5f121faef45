package aries.net;

/**
 * Thrown by a request handler for a command key it does not serve; the peer gets a
 * "not available" failure instead of a response.
 */
public class NotAvailableCommandException extends Exception {

    public NotAvailableCommandException() {
        super("Not available command");
    }
}
