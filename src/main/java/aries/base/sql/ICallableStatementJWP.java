package aries.base.sql;

import java.sql.CallableStatement;
import java.sql.Connection;

/** A vendor callable statement wrapper built from runtime/wrap/CallableStatementJWP. */
public interface ICallableStatementJWP extends CallableStatement {
	void init(CallableStatement statement, String sql, Connection connection, CommitChecker commitChecker, ConnectionObject connectionObject);
}
