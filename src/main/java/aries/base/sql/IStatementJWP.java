package aries.base.sql;

import java.sql.Connection;
import java.sql.Statement;

/** A vendor statement wrapper built from runtime/wrap/StatementJWP. */
public interface IStatementJWP extends Statement {
	void init(Statement statement, Connection connection, CommitChecker commitChecker, ConnectionObject connectionObject);
}
