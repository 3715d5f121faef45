/*
 * Borrows a connection from the DataSource that ExampleApp registers as jdbc/items and counts all
 * item rows, answering "count=3" on the seeded data. It then keeps the connection checked out for
 * the requested time.
 */
package example;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

/** counts the items over a connection of the JNDI pool jdbc/items and holds it for ?hold= milliseconds */
public class PoolServlet extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		String hold = req.getParameter("hold");
		try {
			// This lookup works only because ExampleApp calls enableNaming and adds the resource
			// to the context.
			DataSource ds = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/items");
			Connection c = ds.getConnection();
			try {
				PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM item");
				ResultSet rs = ps.executeQuery();
				rs.next();
				resp.setContentType("text/plain");
				resp.getWriter().println("count=" + rs.getInt(1));
				rs.close();
				ps.close();
				// The connection stays borrowed during the sleep, and with maxTotal 5 at most five
				// requests hold one at once. A missing hold sleeps 0 ms; a non-numeric one throws
				// NumberFormatException, which the catch wraps.
				Thread.sleep(hold == null ? 0 : Long.parseLong(hold));
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
}
