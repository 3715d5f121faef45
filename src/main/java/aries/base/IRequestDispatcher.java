/*
 * Declares one method that maps a CommandRequest to reply bytes and may throw
 * NotAvailableCommandException.
 */
package aries.base;

import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;

public interface IRequestDispatcher {

	byte[] process(CommandRequest request) throws NotAvailableCommandException;
}
