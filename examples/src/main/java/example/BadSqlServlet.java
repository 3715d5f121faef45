/*
 * Answers each GET with the message of the SQLException that a query on missing_table raises. That
 * table is not among those Inventory.init creates, and the servlet opens and closes its own H2
 * connection and statement around the query.
 */
package example;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** runs a statement that fails (its table doesn't exist) and answers with the driver's message */
public class BadSqlServlet extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setContentType("text/plain");
		try {
			Connection c = DriverManager.getConnection(Inventory.URL, "sa", "");
			try {
				Statement st = c.createStatement();
				try {
					// The statement is closed in its finally block and then the connection in the
					// outer one, both before the catch writes "error: " and the message as plain
					// text.
					st.executeQuery("SELECT * FROM missing_table");
				} finally {
					st.close();
				}
			} finally {
				c.close();
			}
		} catch (SQLException e) {
			resp.getWriter().println("error: " + e.getMessage());
		}
	}
}
