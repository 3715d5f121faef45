package aries.base.sql;

import java.sql.ResultSet;
import java.sql.Statement;

/** A vendor result set wrapper built from runtime/wrap/ResultSetJWP. */
public interface IResultSetJWP extends ResultSet {
	void init(ResultSet resultSet, Statement statement);
}
