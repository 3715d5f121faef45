/*
 * Static entry through which JDBC hooks reach three tracers, all installed together by set(stmt,
 * param, conn). Every method copies the one volatile field it needs into a local, checks it for
 * null and forwards its arguments unchanged. With no tracer, void hooks do nothing and value hooks
 * return a neutral result: null, false, or the rv passed to rsNext. The wrapped JDBC call then
 * proceeds as if untraced. Because each hook reads only its own field, one tracer may be null
 * while the others keep working.
 */
package aries.base.profile;

import aries.base.sql.CommitChecker;
import aries.base.sql.LeakCheckObject;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Statement and result set calls go to the statement tracer, bound parameter calls
 * (set, clear) to the parameter tracer, connection calls to the connection hook.
 */
public class ProfileSQL {

	/**
	 * Each field is volatile on its own. set writes them in the order statement, parameter,
	 * connection, so a hook on another thread can briefly see the new statement tracer together
	 * with the old parameter or connection tracer.
	 */
	private static volatile IProfileSQLStatement statementProfile;
	private static volatile IProfileSQLParameter parameterProfile;
	private static volatile IProfileSQLConnection connectionProfile;

	/**
	 * A null argument switches off only that group of hooks; three nulls disable all of them.
	 */
	public static void set(IProfileSQLStatement stmt, IProfileSQLParameter param, IProfileSQLConnection conn) {
		statementProfile = stmt;
		parameterProfile = param;
		connectionProfile = conn;
	}

	public static void setSql(Object ps, Object psSelf, String addBatch) {
		// A single read of the volatile field, so a concurrent set cannot replace the tracer
		// between the null check and the call.
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return;
		}
		p.setSql(ps, psSelf, addBatch);
	}

	public static void setKind(byte kind) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return;
		}
		p.setKind(kind);
	}

	public static Object start(Object ps, byte kind, Object psSelf) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return null;
		}
		return p.start(ps, kind, psSelf);
	}

	/**
	 * Overload resolution picks this version when the third argument's static type is String, or
	 * when it is a null literal, since String is more specific than Object. Otherwise it picks the
	 * Object version; both forward to the tracer overload of the same shape.
	 */
	public static Object start(Object ps, byte kind, String sqlUnused) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return null;
		}
		return p.start(ps, kind, sqlUnused);
	}

	public static void end(Object ps, Throwable error) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return;
		}
		p.end(ps, error);
	}

	public static void end(Object ps, long dbSessionId, Throwable error) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return;
		}
		p.end(ps, dbSessionId, error);
	}

	public static void prepare(Object ps, Object psSelf, String sql) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return;
		}
		p.prepare(ps, psSelf, sql);
	}

	public static void prepare(Object ps, Object psSelf, Object rs, String method) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return;
		}
		p.prepare(ps, psSelf, rs, method);
	}

	public static void rsOpen(Object ps, Object oRs) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return;
		}
		p.rsOpen(ps, oRs);
	}

	public static void rsClose(Object ps, Object rs) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return;
		}
		p.rsClose(ps, rs);
	}

	/**
	 * rv is what the driver's next() returned. Without a tracer it comes back unchanged, e.g.
	 * false at the end of the rows stays false and iteration stops as it would untraced. With a
	 * tracer, the tracer's return value replaces rv.
	 */
	public static boolean rsNext(boolean rv, Object ps, Object rs) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return rv;
		}
		return p.rsNext(rv, ps, rs);
	}

	public static void stmtOpen(Object ps, Object psSelf) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return;
		}
		p.stmtOpen(ps, psSelf);
	}

	public static void stmtClose(Object ps, Object psSelf) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return;
		}
		p.stmtClose(ps, psSelf);
	}

	/** a JDBC object was collected without being closed */
	public static void addLeak(LeakCheckObject obj) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return;
		}
		p.addLeak(obj);
	}

	/**
	 * The four auto-close hooks, like checkBefore and autoConnectionClose, fall back to false. Any
	 * branch a caller takes on true is therefore never entered while tracing is off.
	 */
	public static boolean autoStatementClose(Statement ps) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return false;
		}
		return p.autoStatementClose(ps);
	}

	public static boolean autoPreparedStatementClose(PreparedStatement ps) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return false;
		}
		return p.autoPreparedStatementClose(ps);
	}

	public static boolean autoCallableStatementClose(CallableStatement ps) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return false;
		}
		return p.autoCallableStatementClose(ps);
	}

	public static boolean autoResultSetClose(ResultSet rs) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return false;
		}
		return p.autoResultSetClose(rs);
	}

	public static void checkStatementUnclosed(Object statement) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return;
		}
		p.checkStatementUnclosed(statement);
	}

	public static void checkPreparedStatementUnclosed(Object preparedStatement) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return;
		}
		p.checkPreparedStatementUnclosed(preparedStatement);
	}

	public static void checkCallableStatementUnclosed(Object callableStatement) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return;
		}
		p.checkCallableStatementUnclosed(callableStatement);
	}

	public static void checkResultSetUnclosed(Object resultSet) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return;
		}
		p.checkResultSetUnclosed(resultSet);
	}

	/**
	 * The two addProfile overloads differ only in their second argument. An argument whose static
	 * type is String selects the info overload; any other reference selects the Object one.
	 */
	public static void addProfile(byte profileType, Object psSelf, long dbSessionId) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return;
		}
		p.addProfile(profileType, psSelf, dbSessionId);
	}

	public static void addProfile(byte profileType, String info, long dbSessionId) {
		IProfileSQLStatement p = statementProfile;
		if (p == null) {
			return;
		}
		p.addProfile(profileType, info, dbSessionId);
	}

	/**
	 * There are fourteen set overloads, covering boolean, int, float, long, double, String and
	 * Object once by index and once by String key. byte, short and char values widen to the int
	 * overload. A boxed Integer goes to the Object overload, because resolution first tries
	 * matches without unboxing. All of them read parameterProfile, so parameter capture works
	 * independently of statementProfile.
	 */
	public static void set(Object ctx, Object param, int index, boolean data) {
		IProfileSQLParameter p = parameterProfile;
		if (p == null) {
			return;
		}
		p.set(ctx, param, index, data);
	}

	public static void set(Object ctx, Object param, int index, int data) {
		IProfileSQLParameter p = parameterProfile;
		if (p == null) {
			return;
		}
		p.set(ctx, param, index, data);
	}

	public static void set(Object ctx, Object param, int index, float data) {
		IProfileSQLParameter p = parameterProfile;
		if (p == null) {
			return;
		}
		p.set(ctx, param, index, data);
	}

	public static void set(Object ctx, Object param, int index, long data) {
		IProfileSQLParameter p = parameterProfile;
		if (p == null) {
			return;
		}
		p.set(ctx, param, index, data);
	}

	public static void set(Object ctx, Object param, int index, double data) {
		IProfileSQLParameter p = parameterProfile;
		if (p == null) {
			return;
		}
		p.set(ctx, param, index, data);
	}

	public static void set(Object ctx, Object param, int index, String data) {
		IProfileSQLParameter p = parameterProfile;
		if (p == null) {
			return;
		}
		p.set(ctx, param, index, data);
	}

	public static void set(Object ctx, Object param, int index, Object data) {
		IProfileSQLParameter p = parameterProfile;
		if (p == null) {
			return;
		}
		p.set(ctx, param, index, data);
	}

	public static void set(Object ctx, Object param, String key, boolean data) {
		IProfileSQLParameter p = parameterProfile;
		if (p == null) {
			return;
		}
		p.set(ctx, param, key, data);
	}

	public static void set(Object ctx, Object param, String key, int data) {
		IProfileSQLParameter p = parameterProfile;
		if (p == null) {
			return;
		}
		p.set(ctx, param, key, data);
	}

	public static void set(Object ctx, Object param, String key, float data) {
		IProfileSQLParameter p = parameterProfile;
		if (p == null) {
			return;
		}
		p.set(ctx, param, key, data);
	}

	public static void set(Object ctx, Object param, String key, long data) {
		IProfileSQLParameter p = parameterProfile;
		if (p == null) {
			return;
		}
		p.set(ctx, param, key, data);
	}

	public static void set(Object ctx, Object param, String key, double data) {
		IProfileSQLParameter p = parameterProfile;
		if (p == null) {
			return;
		}
		p.set(ctx, param, key, data);
	}

	public static void set(Object ctx, Object param, String key, String data) {
		IProfileSQLParameter p = parameterProfile;
		if (p == null) {
			return;
		}
		p.set(ctx, param, key, data);
	}

	public static void set(Object ctx, Object param, String key, Object data) {
		IProfileSQLParameter p = parameterProfile;
		if (p == null) {
			return;
		}
		p.set(ctx, param, key, data);
	}

	/**
	 * clear reads the same parameterProfile as the set overloads.
	 */
	public static void clear(Object ctx, Object param) {
		IProfileSQLParameter p = parameterProfile;
		if (p == null) {
			return;
		}
		p.clear(ctx, param);
	}

	/**
	 * The connection hooks from here on read only connectionProfile.
	 */
	public static void connectionOpen(Object connection, Object leakCheck, Object message) {
		IProfileSQLConnection p = connectionProfile;
		if (p == null) {
			return;
		}
		p.connectionOpen(connection, leakCheck, message);
	}

	public static void connectionClose(Object connection, String errTxt, Object leakCheck) {
		IProfileSQLConnection p = connectionProfile;
		if (p == null) {
			return;
		}
		p.connectionClose(connection, errTxt, leakCheck);
	}

	/**
	 * The CommitChecker passed here carries the connection's committed flag and last SQL, which
	 * the tracer can read through isCommitted and getSql. Without a tracer the result is false.
	 */
	public static boolean checkBefore(byte xtype, Object leakCheck, CommitChecker commitChecker) {
		IProfileSQLConnection p = connectionProfile;
		if (p == null) {
			return false;
		}
		return p.checkBefore(xtype, leakCheck, commitChecker);
	}

	public static void setAutoCommit(boolean autoCommit) {
		IProfileSQLConnection p = connectionProfile;
		if (p == null) {
			return;
		}
		p.setAutoCommit(autoCommit);
	}

	/**
	 * commit and rollback pass only the session id, not the connection or its CommitChecker.
	 */
	public static void commit(long dbSessionId) {
		IProfileSQLConnection p = connectionProfile;
		if (p == null) {
			return;
		}
		p.commit(dbSessionId);
	}

	public static void rollback(long dbSessionId) {
		IProfileSQLConnection p = connectionProfile;
		if (p == null) {
			return;
		}
		p.rollback(dbSessionId);
	}

	/**
	 * Unlike the leak-check hooks around it, this one takes the java.sql.Connection itself.
	 */
	public static void rollbackUncommitedClose(Connection conn) {
		IProfileSQLConnection p = connectionProfile;
		if (p == null) {
			return;
		}
		p.rollbackUncommitedClose(conn);
	}

	public static void rollbackUncommitedError(Object leakCheck, CommitChecker commitChecker, long dbSessionId) {
		IProfileSQLConnection p = connectionProfile;
		if (p == null) {
			return;
		}
		p.rollbackUncommitedError(leakCheck, commitChecker, dbSessionId);
	}

	public static boolean autoConnectionClose(Connection conn) {
		IProfileSQLConnection p = connectionProfile;
		if (p == null) {
			return false;
		}
		return p.autoConnectionClose(conn);
	}

	public static void checkConnectionUnclosed(Object leakCheck) {
		IProfileSQLConnection p = connectionProfile;
		if (p == null) {
			return;
		}
		p.checkConnectionUnclosed(leakCheck);
	}
}
