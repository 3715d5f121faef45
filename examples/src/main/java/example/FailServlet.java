/*
 * Throws an IllegalStateException on every GET and leaves the failure to the servlet container.
 */
package example;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FailServlet extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
		throw new IllegalStateException("failure on purpose");
	}
}
