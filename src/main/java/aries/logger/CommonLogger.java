/*
 * The log of shared code (util, sender, record marshalling): forwards to the agent log.
 */
package aries.logger;

import aries.base.log.Logger;

public class CommonLogger {
	public static void warn(String message) {
		Logger.info("I001", message);
	}

	public static void error(Throwable t) {
		Logger.info("I001", t);
	}
}
