/*
 * Delegate contract behind ProfileHttpServletResponse, receiving each status code passed to
 * sendError.
 */
package aries.base.profile;

public interface IProfileHttpServletResponse {
	void sendError(int statusCode);
}
