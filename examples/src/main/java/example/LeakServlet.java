/*
 * Each GET creates and runs a statement that is never closed and closes only the connection. It
 * then asks for garbage collection and finalization, so the unreachable statement may be
 * collected.
 */
package example;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** leaves a statement open, then asks the JVM to collect it */
public class LeakServlet extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		try {
			Connection c = DriverManager.getConnection(Inventory.URL, "sa", "");
			try {
				// The statement and its result set are unreachable once openAndForget returns.
				openAndForget(c);
			} finally {
				c.close();
			}
		} catch (SQLException e) {
			throw new ServletException(e);
		}
		// gc and runFinalization are requests only; the reply is written whether or not the
		// statement was collected.
		System.gc();
		System.runFinalization();
		resp.setContentType("text/plain");
		resp.getWriter().println("statement left open");
	}

	private void openAndForget(Connection c) throws SQLException {
		Statement st = c.createStatement();
		st.executeQuery("SELECT COUNT(*) FROM item");
	}
}
