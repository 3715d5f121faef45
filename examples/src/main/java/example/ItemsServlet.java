/*
 * Answers GET /items with "count=" and the number of item rows whose name equals the name
 * parameter, using Inventory.countItems.
 */
package example;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ItemsServlet extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		String name = req.getParameter("name");
		try {
			// A missing name falls back to "apple" (count=2 on the seeded rows); the value is
			// bound as a parameter, not put into the SQL text.
			int count = Inventory.countItems(name == null ? "apple" : name);
			resp.setContentType("text/plain");
			resp.getWriter().println("count=" + count);
		} catch (SQLException e) {
			throw new ServletException(e);
		}
	}
}
