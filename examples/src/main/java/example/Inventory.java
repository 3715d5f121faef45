/*
 * Seeds and queries the in-memory H2 database the example servlets share: init fills an item table
 * at startup, and countItems counts rows by name over a fresh DriverManager connection.
 */
package example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The in-memory H2 database of the example; {@link #countItems(String)} is the plain method to name in
 * <code>profile_method_class</code> (example.Inventory).
 */
public class Inventory {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so the
	 * rows init writes outlive its own connection.
	 */
	static final String URL = "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1";

	static void init() throws SQLException {
		Connection c = DriverManager.getConnection(URL, "sa", "");
		try {
			Statement st = c.createStatement();
			st.execute("CREATE TABLE IF NOT EXISTS item(name VARCHAR(40), qty INT)");
			st.close();
			PreparedStatement ps = c.prepareStatement("INSERT INTO item VALUES (?, ?)");
			// Seeds (apple,1), (pear,2), (apple,3), since qty is i + 1; countItems("apple") gives
			// 2. Each further call of init inserts three more rows.
			String[] names = { "apple", "pear", "apple" };
			for (int i = 0; i < names.length; i++) {
				ps.setString(1, names[i]);
				ps.setInt(2, i + 1);
				ps.executeUpdate();
			}
			ps.close();
		} finally {
			c.close();
		}
	}

	public static int countItems(String name) throws SQLException {
		Connection c = DriverManager.getConnection(URL, "sa", "");
		try {
			PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM item WHERE name = ?");
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			// COUNT(*) yields exactly one row, so next() is not checked; a name with no rows gives
			// 0.
			rs.next();
			int n = rs.getInt(1);
			rs.close();
			ps.close();
			return n;
		} finally {
			c.close();
		}
	}
}
