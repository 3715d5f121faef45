package aries.base.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;

/** A vendor prepared statement wrapper built from runtime/wrap/PreparedStatementJWP. */
public interface IPreparedStatementJWP extends PreparedStatement {
	void init(PreparedStatement statement, String sql, Connection connection, CommitChecker commitChecker, ConnectionObject connectionObject);
}
