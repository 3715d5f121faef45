package aries.base;

import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;

/**
 * Handles the data server's commands of one level1 key.
 */
public interface IRequestHandler {

	short getKey();

	byte[] process(CommandRequest request) throws NotAvailableCommandException;
}
