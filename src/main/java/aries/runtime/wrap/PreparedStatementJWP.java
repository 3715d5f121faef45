/*
 * Wraps a JDBC PreparedStatement so that binding, execution and closing are reported to
 * ProfileSQL, and successful data-changing calls are reported to a CommitChecker. init must run
 * first: it stores the driver statement, SQL text, parent connection, checker and connection
 * object, then reports prepare and open. Each setter records the value with ProfileSQL.set before
 * binding it on the driver. Each execute method wraps the driver call in ProfileSQL.start and end,
 * passing the session id and any SQLException. Two JDBC 4 setters are reached by reflection, and
 * results from both query paths are wrapped by WrapperFactory.
 */
package aries.runtime.wrap;

import aries.base.WrapperFactory;
import aries.base.log.Logger;
import aries.base.profile.ProfileSQL;
import aries.base.sql.CommitChecker;
import aries.base.sql.ConnectionObject;
import aries.base.sql.IPreparedStatementJWP;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;

/**
 * Holds no behaviour of its own beyond delegation. Every method assumes init has set statement,
 * commitChecker and connectionObject, which all start null.
 */
public abstract class PreparedStatementJWP implements IPreparedStatementJWP {
    /**
     * Same driver object as statement, kept as a public Object field; nothing in this class reads
     * it after init.
     */
    public Object inner;
    /**
     * Passed unchanged to every ProfileSQL set, clear, start and setSql call. It is never assigned
     * here, so it holds whatever was placed in it before init runs.
     */
    public Object _j5_jf_param_;
    /**
     * Passed to stmtOpen, stmtClose and checkPreparedStatementUnclosed. It is never assigned here.
     */
    public Object _j5_jf_leak_;
    protected CommitChecker commitChecker = null;
    /**
     * Set by close and reset by init. finalize reports the statement only while this is false.
     */
    protected boolean closed = false;
    /**
     * Holds the most recent SQL text. It starts as the prepared text, and the methods that take
     * SQL directly replace it before running.
     */
    protected String sql = null;
    /**
     * Its dbSessionId is read in the finally block of every execute method, so it must be non-null
     * even when the driver call fails.
     */
    protected transient ConnectionObject connectionObject = null;
    /**
     * Typed copy of inner that all delegation goes through.
     */
    private PreparedStatement statement;
    /**
     * Stored only to be handed to WrapperFactory.getParentConnection.
     */
    private Connection parentConnection;

    /**
     * Must run before any other call, because the execute methods dereference commitChecker and
     * connectionObject. It also clears closed, so an instance can be initialised again, and
     * ProfileSQL sees the prepare event before the open event.
     */
    public void init(PreparedStatement inner, String sql, Connection parentConnection, CommitChecker commitChecker, ConnectionObject con) {
        this.inner = inner;
        this.statement = inner;
        this.sql = sql;
        this.closed = false;
        this.parentConnection = parentConnection;
        this.commitChecker = commitChecker;
        this.connectionObject = con;
        ProfileSQL.prepare(this, _j5_jf_param_, sql);
        ProfileSQL.stmtOpen(this, _j5_jf_leak_);
    }

    protected void finalize() throws Throwable {
        try {
            // A statement that was closed explicitly is skipped here, so each statement is
            // reported either by close or by finalize, not by both.
            if (!this.closed) {
                ProfileSQL.autoPreparedStatementClose(this);
                ProfileSQL.checkPreparedStatementUnclosed(_j5_jf_leak_);
            }
        } finally {
            // In a finally block so the superclass finalizer still runs if either profiling call
            // throws.
            super.finalize();
        }
    }

    public void close() throws SQLException {
        ProfileSQL.stmtClose(this, _j5_jf_leak_);
        // Marked closed before the driver close, so a driver close that throws still leaves
        // finalize silent.
        this.closed = true;
        this.statement.close();
    }

    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        // setNull records null whatever sqlType is given, so the type code is not in the profiling
        // record.
        ProfileSQL.set(this.statement, _j5_jf_param_, parameterIndex, null);
        this.statement.setNull(parameterIndex, sqlType);
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        // The value is recorded first, so it is in the profiling record even if the driver then
        // rejects the index or type. Primitive setters like this one pass boxed values.
        ProfileSQL.set(this.statement, _j5_jf_param_, parameterIndex, x);
        this.statement.setByte(parameterIndex, x);
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        ProfileSQL.set(this.statement, _j5_jf_param_, parameterIndex, x);
        this.statement.setBoolean(parameterIndex, x);
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        ProfileSQL.set(this.statement, _j5_jf_param_, parameterIndex, x);
        this.statement.setShort(parameterIndex, x);
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        ProfileSQL.set(this.statement, _j5_jf_param_, parameterIndex, x);
        this.statement.setInt(parameterIndex, x);
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        ProfileSQL.set(this.statement, _j5_jf_param_, parameterIndex, x);
        this.statement.setFloat(parameterIndex, x);
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        ProfileSQL.set(this.statement, _j5_jf_param_, parameterIndex, x);
        this.statement.setLong(parameterIndex, x);
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        ProfileSQL.set(this.statement, _j5_jf_param_, parameterIndex, x);
        this.statement.setDouble(parameterIndex, x);
    }

    public void setBigDecimal(int parameterIndex, BigDecimal decimal) throws SQLException {
        ProfileSQL.set(this.statement, _j5_jf_param_, parameterIndex, decimal);
        this.statement.setBigDecimal(parameterIndex, decimal);
    }

    public void setBlob(int parameterIndex, Blob blob) throws SQLException {
        ProfileSQL.set(this.statement, _j5_jf_param_, parameterIndex, blob);
        this.statement.setBlob(parameterIndex, blob);
    }

    public void setClob(int parameterIndex, Clob clob) throws SQLException {
        ProfileSQL.set(this.statement, _j5_jf_param_, parameterIndex, clob);
        this.statement.setClob(parameterIndex, clob);
    }

    public void setDate(int parameterIndex, Date date) throws SQLException {
        ProfileSQL.set(this.statement, _j5_jf_param_, parameterIndex, date);
        this.statement.setDate(parameterIndex, date);
    }

    public void setTime(int parameterIndex, Time time) throws SQLException {
        ProfileSQL.set(this.statement, _j5_jf_param_, parameterIndex, time);
        this.statement.setTime(parameterIndex, time);
    }

    public void setString(int parameterIndex, String x) throws SQLException {
        ProfileSQL.set(this.statement, _j5_jf_param_, parameterIndex, x);
        this.statement.setString(parameterIndex, x);
    }

    public void setObject(int parameterIndex, Object x) throws SQLException {
        ProfileSQL.set(this.statement, _j5_jf_param_, parameterIndex, x);
        this.statement.setObject(parameterIndex, x);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        ProfileSQL.set(this.statement, _j5_jf_param_, parameterIndex, x);
        this.statement.setObject(parameterIndex, x, targetSqlType);
    }

    public void clearParameters() throws SQLException {
        // The profiling record is cleared before the driver's parameters, so the two stay in step
        // for the next binding round.
        ProfileSQL.clear(this.statement, _j5_jf_param_);
        this.statement.clearParameters();
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        ProfileSQL.set(this.statement, _j5_jf_param_, parameterIndex, x);
        // Integer.TYPE makes getMethod match the int signature. Method.invoke unboxes the Integer
        // arguments back to int. If the driver's class has no such public method, the caller gets
        // an SQLException.
        this.invokeByName("JDK6-SQL ", "setObject", new Class[]{Integer.TYPE, Object.class, Integer.TYPE, Integer.TYPE}, new Object[]{parameterIndex, x, targetSqlType, scaleOrLength});
    }

    public void setNString(int parameterIndex, String value) throws SQLException {
        ProfileSQL.set(this.statement, _j5_jf_param_, parameterIndex, value);
        // Reached by reflection like the four-argument setObject, so the same error mapping
        // applies and the prefix text appears in the log line.
        this.invokeByName("JDK6-SQL ", "setNString", new Class[]{Integer.TYPE, String.class}, new Object[]{parameterIndex, value});
    }

    // Invokes the named method on the wrapped statement by reflection.
    private Object invokeByName(String prefix, String methodName, Class[] parameterTypes, Object[] args) throws SQLException {
        try {
            // getMethod searches the public methods of the driver statement's runtime class. A
            // missing method raises NoSuchMethodException, which falls to the catch below.
            Method method = this.statement.getClass().getMethod(methodName, parameterTypes);
            // The result is returned as Object; neither caller uses it.
            return method.invoke(this.statement, args);
        } catch (Throwable e) {
            // Catches every Throwable, including lookup, access and invocation failures, and turns
            // each into an SQLException.
            throw this.toSqlException(prefix, methodName, e);
        }
    }

    private SQLException toSqlException(String prefix, String methodName, Throwable e) throws SQLException {
        // Every failure is logged with the prefix and method name, for example "JDK6-SQL
        // setNString : " followed by the exception text, before it is converted.
        Logger.info("B010", prefix + methodName + " : " + e.toString(), 300);
        // Method.invoke wraps anything the driver throws in InvocationTargetException. Unwrapping
        // it lets a driver SQLException reach the caller unchanged, with its SQLState and vendor
        // code.
        if (e instanceof InvocationTargetException) {
            Throwable targetException = ((InvocationTargetException)e).getTargetException();
            if (targetException instanceof SQLException) {
                return (SQLException)targetException;
            }
        }

        // All other failures, such as NoSuchMethodException, become a new SQLException that
        // carries only the text of e.
        return new SQLException(e.toString());
    }

    public boolean execute() throws SQLException {
        // This token pairs the start with the end in the finally block. The no-argument execute
        // forms pass the parameter holder rather than SQL text.
        Object token = ProfileSQL.start(this, (byte) 7, this._j5_jf_param_);
        // Stays null on success. It is set only in the catch, so ProfileSQL.end can tell success
        // from failure.
        SQLException error = null;

        boolean result;
        try {
            result = this.statement.execute();
            // Runs only after the driver call returns normally, so a failed statement is never
            // reported to the commit checker.
            this.commitChecker.begin(this.sql);
        } catch (SQLException e) {
            error = e;
            throw e;
        } finally {
            // Runs on success and on failure. An exception from the driver is rethrown after end
            // has recorded it.
            ProfileSQL.end(token, this.connectionObject.dbSessionId, error);
        }

        return result;
    }

    public boolean execute(String sql) throws SQLException {
        Object token = ProfileSQL.start(this, (byte) 7, this._j5_jf_param_);
        // Stored before execution, so sql holds this text even if the call fails. Unlike
        // executeQuery(String), start here still receives the parameter holder, not the text.
        this.sql = sql;
        SQLException error = null;

        boolean result;
        try {
            result = this.statement.execute(sql);
            this.commitChecker.begin(sql);
        } catch (SQLException e) {
            error = e;
            throw e;
        } finally {
            ProfileSQL.end(token, this.connectionObject.dbSessionId, error);
        }

        return result;
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        Object token = ProfileSQL.start(this, (byte) 7, this._j5_jf_param_);
        this.sql = sql;
        SQLException error = null;

        boolean result;
        try {
            result = this.statement.execute(sql, autoGeneratedKeys);
            this.commitChecker.begin(sql);
        } catch (SQLException e) {
            error = e;
            throw e;
        } finally {
            ProfileSQL.end(token, this.connectionObject.dbSessionId, error);
        }

        return result;
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        Object token = ProfileSQL.start(this, (byte) 7, this._j5_jf_param_);
        this.sql = sql;
        SQLException error = null;

        boolean result;
        try {
            result = this.statement.execute(sql, columnIndexes);
            this.commitChecker.begin(sql);
        } catch (SQLException e) {
            error = e;
            throw e;
        } finally {
            ProfileSQL.end(token, this.connectionObject.dbSessionId, error);
        }

        return result;
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        Object token = ProfileSQL.start(this, (byte) 7, this._j5_jf_param_);
        this.sql = sql;
        SQLException error = null;

        boolean result;
        try {
            result = this.statement.execute(sql, columnNames);
            this.commitChecker.begin(sql);
        } catch (SQLException e) {
            error = e;
            throw e;
        } finally {
            ProfileSQL.end(token, this.connectionObject.dbSessionId, error);
        }

        return result;
    }

    public ResultSet executeQuery() throws SQLException {
        Object token = ProfileSQL.start(this, (byte) 5, this._j5_jf_param_);
        SQLException error = null;

        ResultSet resultSet;
        try {
            // The driver ResultSet is wrapped together with the statement and connection object.
            // executeQuery does not report to the commit checker.
            resultSet = WrapperFactory.wrap(this.statement.executeQuery(), this.statement, this.connectionObject);
        } catch (SQLException e) {
            error = e;
            throw e;
        } finally {
            ProfileSQL.end(token, this.connectionObject.dbSessionId, error);
        }

        return resultSet;
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        // This form passes the SQL string to start instead of the parameter holder, and sql is
        // stored only after start.
        Object token = ProfileSQL.start(this, (byte) 1, sql);
        SQLException error = null;
        this.sql = sql;

        ResultSet resultSet;
        try {
            resultSet = WrapperFactory.wrap(this.statement.executeQuery(sql), this.statement, this.connectionObject);
        } catch (SQLException e) {
            error = e;
            throw e;
        } finally {
            ProfileSQL.end(token, this.connectionObject.dbSessionId, error);
        }

        return resultSet;
    }

    public void addBatch() throws SQLException {
        // Goes straight to the driver, with no profiling record.
        this.statement.addBatch();
    }

    public void addBatch(String sql) throws SQLException {
        // The text goes to profiling before the driver accepts it, and to the commit checker only
        // after the driver accepts it.
        ProfileSQL.setSql(this, this._j5_jf_param_, sql);
        this.statement.addBatch(sql);
        this.commitChecker.setSql(sql);
    }

    public int[] executeBatch() throws SQLException {
        Object token = ProfileSQL.start(this, (byte) 4, this._j5_jf_param_);
        SQLException error = null;

        int[] counts;
        try {
            counts = this.statement.executeBatch();
            // Uses the no-argument begin, because a batch may hold several SQL texts.
            this.commitChecker.begin();
        } catch (SQLException e) {
            error = e;
            throw e;
        } finally {
            ProfileSQL.end(token, this.connectionObject.dbSessionId, error);
        }

        return counts;
    }

    public int executeUpdate() throws SQLException {
        Object token = ProfileSQL.start(this, (byte) 6, this._j5_jf_param_);
        SQLException error = null;

        int count;
        try {
            count = this.statement.executeUpdate();
            // The prepared form calls begin without text. The forms below pass the SQL they were
            // given.
            this.commitChecker.begin();
        } catch (SQLException e) {
            error = e;
            throw e;
        } finally {
            ProfileSQL.end(token, this.connectionObject.dbSessionId, error);
        }

        return count;
    }

    public int executeUpdate(String sql) throws SQLException {
        // Like executeQuery(String), this passes the SQL text to start, and assigns sql after
        // start.
        Object token = ProfileSQL.start(this, (byte) 2, sql);
        SQLException error = null;
        this.sql = sql;

        int count;
        try {
            count = this.statement.executeUpdate(sql);
            this.commitChecker.begin(sql);
        } catch (SQLException e) {
            error = e;
            throw e;
        } finally {
            ProfileSQL.end(token, this.connectionObject.dbSessionId, error);
        }

        return count;
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        Object token = ProfileSQL.start(this, (byte) 2, sql);
        SQLException error = null;
        this.sql = sql;

        int count;
        try {
            count = this.statement.executeUpdate(sql, autoGeneratedKeys);
            this.commitChecker.begin(sql);
        } catch (SQLException e) {
            error = e;
            throw e;
        } finally {
            ProfileSQL.end(token, this.connectionObject.dbSessionId, error);
        }

        return count;
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        Object token = ProfileSQL.start(this, (byte) 2, sql);
        SQLException error = null;
        this.sql = sql;

        int count;
        try {
            count = this.statement.executeUpdate(sql, columnIndexes);
            this.commitChecker.begin(sql);
        } catch (SQLException e) {
            error = e;
            throw e;
        } finally {
            ProfileSQL.end(token, this.connectionObject.dbSessionId, error);
        }

        return count;
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        Object token = ProfileSQL.start(this, (byte) 2, sql);
        SQLException error = null;
        this.sql = sql;

        int count;
        try {
            count = this.statement.executeUpdate(sql, columnNames);
            this.commitChecker.begin(sql);
        } catch (SQLException e) {
            error = e;
            throw e;
        } finally {
            ProfileSQL.end(token, this.connectionObject.dbSessionId, error);
        }

        return count;
    }

    public ResultSet getResultSet() throws SQLException {
        // Goes through the same WrapperFactory.wrap call as executeQuery, so a result fetched
        // after execute is wrapped the same way.
        return WrapperFactory.wrap(this.statement.getResultSet(), this.statement, this.connectionObject);
    }

    public int getMaxFieldSize() throws SQLException {
        return this.statement.getMaxFieldSize();
    }

    public void setMaxFieldSize(int max) throws SQLException {
        this.statement.setMaxFieldSize(max);
    }

    public int getMaxRows() throws SQLException {
        return this.statement.getMaxRows();
    }

    public void setMaxRows(int max) throws SQLException {
        this.statement.setMaxRows(max);
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        this.statement.setEscapeProcessing(enable);
    }

    public int getQueryTimeout() throws SQLException {
        return this.statement.getQueryTimeout();
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        this.statement.setQueryTimeout(seconds);
    }

    public void cancel() throws SQLException {
        this.statement.cancel();
    }

    public SQLWarning getWarnings() throws SQLException {
        return this.statement.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        this.statement.clearWarnings();
    }

    public void setCursorName(String name) throws SQLException {
        this.statement.setCursorName(name);
    }

    public int getUpdateCount() throws SQLException {
        return this.statement.getUpdateCount();
    }

    public boolean getMoreResults() throws SQLException {
        return this.statement.getMoreResults();
    }

    public void setFetchDirection(int direction) throws SQLException {
        this.statement.setFetchDirection(direction);
    }

    public int getFetchDirection() throws SQLException {
        return this.statement.getFetchDirection();
    }

    public void setFetchSize(int rows) throws SQLException {
        this.statement.setFetchSize(rows);
    }

    public int getFetchSize() throws SQLException {
        return this.statement.getFetchSize();
    }

    public int getResultSetConcurrency() throws SQLException {
        return this.statement.getResultSetConcurrency();
    }

    public int getResultSetType() throws SQLException {
        return this.statement.getResultSetType();
    }

    public void clearBatch() throws SQLException {
        this.statement.clearBatch();
    }

    public Connection getConnection() throws SQLException {
        // Resolved by WrapperFactory from both the driver statement and the connection stored at
        // init.
        return WrapperFactory.getParentConnection(this.statement, this.parentConnection);
    }

    public String toString() {
        // Before init, statement is null, so this falls back to the class name instead of
        // throwing.
        return this.statement == null ? this.getClass().getName() : this.statement.toString();
    }

    public boolean getMoreResults(int current) throws SQLException {
        return this.statement.getMoreResults(current);
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        // Returned straight from the driver, without the WrapperFactory wrapping that getResultSet
        // applies.
        return this.statement.getGeneratedKeys();
    }

    public int getResultSetHoldability() throws SQLException {
        return this.statement.getResultSetHoldability();
    }
}
