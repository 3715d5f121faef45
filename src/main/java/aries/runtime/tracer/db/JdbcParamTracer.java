/*
 * Records JDBC bind values as strings in a JdbcSqlParam for SQL profiling, either by position or
 * by name for callable statements. Non-string values are stored with tag 2 and strings with tag 1.
 * Strings are re-encoded when the configured encoding is not UTF-8 and then cut to the configured
 * length. Each entry point returns early when isJdbcTraceIgnored is true or the target is null;
 * named entry points also return when useCallableParamName is false.
 */
package aries.runtime.tracer.db;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileSQLParameter;
import aries.base.sql.JdbcSqlParam;

import java.io.UnsupportedEncodingException;

public class JdbcParamTracer extends LeakCheckHelper implements IProfileSQLParameter {

	public void set(Object ctx, Object param, int index, boolean data) {
		if(isSkippable(param)) return;

		// (byte) 2 marks a non-string value, (byte) 1 a string value
		((JdbcSqlParam) param).put(index, Boolean.toString(data), (byte) 2);
	}
	public void set(Object ctx, Object param, int index, int data) {
		if(isSkippable(param)) return;
		((JdbcSqlParam) param).put(index, Integer.toString(data), (byte) 2);
	}
	public void set(Object ctx, Object param, int index, float data) {
		if(isSkippable(param)) return;
		((JdbcSqlParam) param).put(index, Float.toString(data), (byte) 2);
	}

	public void set(Object ctx, Object param, int index, long data) {
		if(isSkippable(param)) return;
		((JdbcSqlParam) param).put(index, Long.toString(data), (byte) 2);
	}

	public void set(Object ctx, Object param, int index, double data) {
		if(isSkippable(param)) return;
		((JdbcSqlParam) param).put(index, Double.toString(data), (byte) 2);
	}

	public void set(Object ctx, Object param, int index, String data) {
		if(isSkippable(param)) return;
		((JdbcSqlParam) param).put(index, formatParamValue(data), (byte) 1);
	}
	
	/**
	 * A null value on a non-null target is stored as "null" with no encoding or length step.
	 * Strings go through the String overload, and other objects go through toString. If both value
	 * and target are null, toSafeString yields "null" and the String overload then skips the null
	 * target.
	 */
	public void set(Object ctx, Object param, int index, Object data) {
		if (isJdbcTraceIgnored()) return;
		if (data == null && param != null) {
			((JdbcSqlParam) param).put(index, "null", (byte) 1);
			return;
		} else if (data instanceof String) {
			set(ctx, param, index, (String) data);
			return;
		}
		// other objects are bound by their toString() value
		set(ctx, param, index, toSafeString(data));
	}
	
	public void set(Object ctx, Object param, String key, boolean data) {
		if(isSkippable(param) || !useCallableParamName()) return;

		// (byte) 2 marks a non-string value, (byte) 1 a string value
		((JdbcSqlParam) param).put(key, Boolean.toString(data), (byte) 2);
	}
	public void set(Object ctx, Object param, String key, int data) {
		if(isSkippable(param) || !useCallableParamName()) return;
		((JdbcSqlParam) param).put(key, Integer.toString(data), (byte) 2);
	}
	public void set(Object ctx, Object param, String key, float data) {
		if(isSkippable(param) || !useCallableParamName()) return;
		((JdbcSqlParam) param).put(key, Float.toString(data), (byte) 2);
	}

	public void set(Object ctx, Object param, String key, long data) {
		if(isSkippable(param)|| !useCallableParamName()) return;
		((JdbcSqlParam) param).put(key, Long.toString(data), (byte) 2);
	}

	public void set(Object ctx, Object param, String key, double data) {
		if(isSkippable(param)|| !useCallableParamName()) return;
		((JdbcSqlParam) param).put(key, Double.toString(data), (byte) 2);
	}

	public void set(Object ctx, Object param, String key, String data) {
		if(isSkippable(param)|| !useCallableParamName()) return;
		((JdbcSqlParam) param).put(key, formatParamValue(data), (byte) 1);
	}
	
	public void set(Object ctx, Object param, String key, Object data) {
		if (isJdbcTraceIgnored() || !useCallableParamName()) return;
		if (data == null && param != null) {
			((JdbcSqlParam) param).put(key, "null", (byte) 1);
			return;
		} else if (data instanceof String) {
			set(ctx, param, key, (String) data);
			return;
		}
		// other objects are bound by their toString() value
		set(ctx, param, key, toSafeString(data));
	}

	/**
	 * Empties every recorded value so the same target can collect the next set of bindings.
	 */
	public void clear(Object ctx, Object param) {
		if(isJdbcTraceIgnored()) return;
		if (param != null) {
			((JdbcSqlParam) param).clear();
		}
	}

	private boolean isSkippable(Object param) {
		return isJdbcTraceIgnored() || param == null;
	}
	
	
	/**
	 * A throwing toString is recorded as "null" instead of letting the error reach the traced
	 * statement.
	 */
	private String toSafeString(Object data) {
		try {
			return data.toString();
		} catch (Exception e) {
			return "null";
		}
	}
	
	/**
	 * Length is checked after encoding conversion. A max of zero or less means no limit, e.g. max
	 * 5 with "abcdefgh" gives "abcde...(8)".
	 */
	private String formatParamValue(String data) {
		String paramValue = convertEncoding(data);
		if(paramValue == null) {
			paramValue = "null";
		}else {
			int maxLen = ConfigCache.getInt("sql_profile_bind_param_length");
			if(maxLen > 0 && paramValue.length() > maxLen) {
				paramValue = truncateValue(paramValue, maxLen);
			}			
		}
		return paramValue;
	}
	
	private String truncateValue(String paramValue, int maxLen) {
		final String APPEND_STR = "...";
		StringBuilder sb = new StringBuilder();
		sb.append(paramValue, 0, maxLen);
		sb.append(APPEND_STR);
		sb.append("(");
		sb.append(paramValue.length());
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Encodes to the configured charset and decodes with the platform default charset. An unknown
	 * charset name is logged, and the value is returned unchanged.
	 */
	private String convertEncoding(String paramValue) {
		if (paramValue != null && !"UTF-8".equals(ConfigCache.getValue("sql_parameter_encoding"))) {
			try {
				paramValue = new String(paramValue.getBytes(ConfigCache.getValue("sql_parameter_encoding")));
			} catch (UnsupportedEncodingException e) {
				Logger.info("I001", e.getMessage());
			}
		}
		return paramValue;
	}
}
