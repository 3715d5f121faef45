package aries.runtime.tracer.sql;

import aries.runtime.wrap.ResultSetJWP;

/** The plain (non-vendor) result set wrapper. */
public class ResultSet extends ResultSetJWP {

	public ResultSet(java.sql.ResultSet resultSet, java.sql.Statement statement) {
		init(resultSet, statement);
	}
}
