package aries.base.sql;

import aries.lang.profile.BoundParameter;

import java.util.LinkedHashMap;

/** The SQL of a prepared statement and the values bound to it (at most max of them). */
public class JdbcSqlParam {
	private final int max;
	private final LinkedHashMap<String, BoundParameter> params = new LinkedHashMap<String, BoundParameter>();
	private String sql;

	public JdbcSqlParam(int max) {
		this.max = max;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}

	/** type 1: a string value, 2: another value */
	public void put(int index, String value, byte type) {
		put(String.valueOf(index), value, type);
	}

	public synchronized void put(String key, String value, byte type) {
		if (params.size() >= max && !params.containsKey(key)) {
			return;
		}
		params.put(key, new BoundParameter(key, value, type, -1, -1));
	}

	public synchronized BoundParameter[] getBoundParameter() {
		return params.values().toArray(new BoundParameter[params.size()]);
	}

	public synchronized void clear() {
		params.clear();
	}
}
