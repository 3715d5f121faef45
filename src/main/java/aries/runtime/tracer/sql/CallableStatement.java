/*
 * Wraps a driver CallableStatement so that each execution is timed and reported through
 * ProfileSQL, and so that execute, executeUpdate and executeBatch mark the CommitChecker once the
 * driver call succeeds. Most named-parameter setters record the value with ProfileSQL.set before
 * passing it on, so the profiling record carries the bound values, while getters and out-parameter
 * registration go straight to the driver. Result sets returned by executeQuery or by the untyped
 * getObject are wrapped with the same statement and connection data, so work done through them is
 * traced as well. JDBC 4 stream, LOB and national-character methods reach the driver by
 * reflection, and finalize reports a statement that was never closed.
 */
package aries.runtime.tracer.sql;

import aries.base.WrapperFactory;
import aries.base.profile.ProfileSQL;
import aries.base.sql.CommitChecker;
import aries.base.sql.ConnectionObject;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * sql, commitChecker, connectionObject, closed and the parameter and leak records handed to
 * ProfileSQL all come from the PreparedStatement superclass, which is built on the same driver
 * object.
 */
public class CallableStatement extends PreparedStatement implements java.sql.CallableStatement {
    /**
     * Holds the same driver statement as delegate, typed only as Object.
     */
    public Object inner;
    /**
     * 实际执行SQL的PreparedStatement，为底层连接调用该方法中返回的PreparedStatement实现
     */
    private java.sql.CallableStatement delegate;

    public CallableStatement(java.sql.CallableStatement delegate
            , String sql
            , java.sql.Connection connection
            , CommitChecker commitChecker
            , ConnectionObject connectionObject

    ) {
        // The superclass receives the same driver object, so the PreparedStatement calls it
        // handles act on the statement this class also uses.
        super(delegate, sql, connection, commitChecker, connectionObject);

        this.inner = delegate;

        this.delegate = delegate;

        // Starts as open, so finalize treats the statement as unclosed until something sets
        // closed.
        this.closed = false;
    }

    @Override
    public boolean execute() throws SQLException {
        // Opens a profiling record for this statement and its recorded parameters; the byte is a
        // kind code that differs for each execute method. The finally block always closes the
        // record, passing the SQLException when the driver threw one and null otherwise, so a
        // runtime exception is reported with no error.
        Object statement = ProfileSQL.start(this, (byte) 7, _j5_jf_param_);
        SQLException sqlException = null;

        try {
            boolean result = delegate.execute();
            // Runs only after the driver has returned, so a failed execute is never marked on the
            // commit checker. Unlike the update and batch paths, this call passes the SQL text.
            commitChecker.begin(sql);

            return result;
        } catch (SQLException e) {
            sqlException = e;
            // The exception is kept before being rethrown unchanged, so the finally block can
            // report it.
            throw e;
        } finally {
            // dbSessionId ties the finished record to the database session of this connection.
            ProfileSQL.end(statement, connectionObject.dbSessionId, sqlException);
        }
    }

    @Override
    public java.sql.ResultSet executeQuery() throws SQLException {
        // Nothing is marked on the commit checker here: a query is only profiled, and its result
        // set is wrapped.
        Object statement = ProfileSQL.start(this, (byte) 5, _j5_jf_param_);
        SQLException error = null;
        try {
            java.sql.ResultSet resultSet = delegate.executeQuery();

            // Wrapping passes the driver statement and connection data, so reads through the
            // result set can be traced against this statement.
            return WrapperFactory.wrap(resultSet, delegate, connectionObject);
        } catch (SQLException e) {
            error = e;
            throw e;
        } finally {
            ProfileSQL.end(statement, connectionObject.dbSessionId, error);
        }
    }

    @Override
    public int executeUpdate() throws SQLException {
        Object statement = ProfileSQL.start(this, (byte) 6, _j5_jf_param_);
        SQLException error = null;

        try {
            int updateCount = delegate.executeUpdate();
            // Marks the checker only after the driver has reported a count. A failure skips the
            // call and goes to the catch block.
            commitChecker.begin();

            return updateCount;
        } catch (SQLException e) {
            error = e;
            throw e;
        } finally {
            ProfileSQL.end(statement, connectionObject.dbSessionId, error);         
        }
    }

    @Override
    public int[] executeBatch() throws SQLException {
        Object statement = ProfileSQL.start(this, (byte) 8, _j5_jf_param_);
        SQLException error = null;

        try {
            int[] updateCount = delegate.executeBatch();
            // The commit checker is marked once for the whole batch rather than once per entry,
            // and the driver's array is returned as it is.
            commitChecker.begin();

            return updateCount;
        } catch (SQLException e) {
            error = e;
            throw e;
        } finally {
            ProfileSQL.end(statement, connectionObject.dbSessionId, error);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // A statement already closed needs no report. Otherwise the auto-close runs first and
            // the unclosed check gets the leak record, and the finally block still runs the
            // superclass finalizer when either of them throws.
            if (closed) {
                return;
            }

            ProfileSQL.autoCallableStatementClose(this);
            ProfileSQL.checkCallableStatementUnclosed(_j5_jf_leak_);

        } finally {
            super.finalize();
        }
    }

    public Object getObject(int parameterIndex) throws SQLException {
        Object object = delegate.getObject(parameterIndex);

        // An out parameter may hold a cursor as a ResultSet. Wrapping it lets reads through it be
        // traced like one from executeQuery, and any other value is returned unchanged.
        if (object instanceof java.sql.ResultSet) {
            return WrapperFactory.wrap((java.sql.ResultSet) object, delegate, connectionObject);
        } else {
            return object;
        }
    }

    public Object getObject(String parameterName) throws SQLException {
        // Same wrapping as the index form, with the parameter looked up by name.
        Object object = delegate.getObject(parameterName);

        if (object instanceof java.sql.ResultSet) {
            return WrapperFactory.wrap((java.sql.ResultSet) object, delegate, connectionObject);
        } else {
            return object;
        }
    }

    public Object getObject(int parameterIndex, Map map) throws SQLException {
        // The overloads taking a type map wrap a returned ResultSet in the same way.
        Object object = delegate.getObject(parameterIndex, map);

        if (object instanceof java.sql.ResultSet) {
            return WrapperFactory.wrap((java.sql.ResultSet) object, delegate, connectionObject);
        } else {
            return object;
        }
    }

    public Object getObject(String parameterName, Map map) throws SQLException {
        Object object = delegate.getObject(parameterName, map);
        if (object instanceof java.sql.ResultSet) {
            return WrapperFactory.wrap((java.sql.ResultSet) object, delegate, connectionObject);
        } else {
            return object;
        }
    }

    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        // Registering an out parameter is not recorded by ProfileSQL; only values bound through
        // recording setters reach the profiling record.
        delegate.registerOutParameter(parameterIndex, sqlType);
    }

    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        delegate.registerOutParameter(parameterIndex, sqlType, scale);
    }

    public boolean wasNull() throws SQLException {
        return delegate.wasNull();
    }

    public String getString(int parameterIndex) throws SQLException {
        // Indexed getters read straight from the driver, so out-parameter values never appear in
        // the profiling record.
        return delegate.getString(parameterIndex);
    }

    public boolean getBoolean(int parameterIndex) throws SQLException {
        return delegate.getBoolean(parameterIndex);
    }

    public byte getByte(int parameterIndex) throws SQLException {
        return delegate.getByte(parameterIndex);
    }

    public short getShort(int parameterIndex) throws SQLException {
        return delegate.getShort(parameterIndex);
    }

    public int getInt(int parameterIndex) throws SQLException {
        return delegate.getInt(parameterIndex);
    }

    public long getLong(int parameterIndex) throws SQLException {
        return delegate.getLong(parameterIndex);
    }

    public float getFloat(int parameterIndex) throws SQLException {
        return delegate.getFloat(parameterIndex);
    }

    public double getDouble(int parameterIndex) throws SQLException {
        return delegate.getDouble(parameterIndex);
    }

    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        return delegate.getBigDecimal(parameterIndex, scale);
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        return delegate.getBytes(parameterIndex);
    }

    public Date getDate(int parameterIndex) throws SQLException {
        return delegate.getDate(parameterIndex);
    }

    public Time getTime(int parameterIndex) throws SQLException {
        return delegate.getTime(parameterIndex);
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        return delegate.getTimestamp(parameterIndex);
    }

    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        return delegate.getBigDecimal(parameterIndex);
    }

    public Ref getRef(int parameterIndex) throws SQLException {
        return delegate.getRef(parameterIndex);
    }

    public Blob getBlob(int parameterIndex) throws SQLException {
        return delegate.getBlob(parameterIndex);
    }

    public Clob getClob(int parameterIndex) throws SQLException {
        return delegate.getClob(parameterIndex);
    }

    public Array getArray(int parameterIndex) throws SQLException {
        return delegate.getArray(parameterIndex);
    }

    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        return delegate.getDate(parameterIndex, cal);
    }

    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        return delegate.getTime(parameterIndex, cal);
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        return delegate.getTimestamp(parameterIndex, cal);
    }

    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        delegate.registerOutParameter(parameterIndex, sqlType, typeName);
    }

    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        delegate.registerOutParameter(parameterName, sqlType);
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        delegate.registerOutParameter(parameterName, sqlType, scale);
    }

    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        delegate.registerOutParameter(parameterName, sqlType, typeName);
    }

    public URL getURL(int parameterIndex) throws SQLException {
        return delegate.getURL(parameterIndex);
    }

    public void setURL(String parameterName, URL val) throws SQLException {
        // Each recording setter calls ProfileSQL.set before the driver, so a value is recorded
        // even when the driver then rejects it with an exception.
        ProfileSQL.set(delegate, _j5_jf_param_, parameterName, val);
        delegate.setURL(parameterName, val);
    }

    public void setNull(String parameterName, int sqlType) throws SQLException {
        // A SQL NULL is recorded as the value null; sqlType goes only to the driver.
        ProfileSQL.set(delegate, _j5_jf_param_, parameterName, null);
        delegate.setNull(parameterName, sqlType);
    }

    public void setBoolean(String parameterName, boolean x) throws SQLException {
        // Primitive values such as this boolean are autoboxed for ProfileSQL.set, so the record
        // holds a Boolean, Integer, Long and so on.
        ProfileSQL.set(delegate, _j5_jf_param_, parameterName, x);
        delegate.setBoolean(parameterName, x);
    }

    public void setByte(String parameterName, byte x) throws SQLException {
        ProfileSQL.set(delegate, _j5_jf_param_, parameterName, x);
        delegate.setByte(parameterName, x);
    }

    public void setShort(String parameterName, short x) throws SQLException {
        ProfileSQL.set(delegate, _j5_jf_param_, parameterName, x);
        delegate.setShort(parameterName, x);
    }

    public void setInt(String parameterName, int x) throws SQLException {
        ProfileSQL.set(delegate, _j5_jf_param_, parameterName, x);
        delegate.setInt(parameterName, x);
    }

    public void setLong(String parameterName, long x) throws SQLException {
        ProfileSQL.set(delegate, _j5_jf_param_, parameterName, x);
        delegate.setLong(parameterName, x);
    }

    public void setFloat(String parameterName, float x) throws SQLException {
        ProfileSQL.set(delegate, _j5_jf_param_, parameterName, x);
        delegate.setFloat(parameterName, x);
    }

    public void setDouble(String parameterName, double x) throws SQLException {
        ProfileSQL.set(delegate, _j5_jf_param_, parameterName, x);
        delegate.setDouble(parameterName, x);
    }

    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        ProfileSQL.set(delegate, _j5_jf_param_, parameterName, x);
        delegate.setBigDecimal(parameterName, x);
    }

    public void setString(String parameterName, String x) throws SQLException {
        ProfileSQL.set(delegate, _j5_jf_param_, parameterName, x);
        delegate.setString(parameterName, x);
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException {
        // Byte arrays are bound without being recorded, so they do not appear among the profiled
        // parameters.
        delegate.setBytes(parameterName, x);
    }

    public void setDate(String parameterName, Date x) throws SQLException {
        ProfileSQL.set(delegate, _j5_jf_param_, parameterName, x);
        delegate.setDate(parameterName, x);
    }

    public void setTime(String parameterName, Time x) throws SQLException {
        ProfileSQL.set(delegate, _j5_jf_param_, parameterName, x);
        delegate.setTime(parameterName, x);
    }

    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        ProfileSQL.set(delegate, _j5_jf_param_, parameterName, x);
        delegate.setTimestamp(parameterName, x);
    }

    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        // The int-length stream setters pass straight to the driver without recording anything.
        delegate.setAsciiStream(parameterName, x, length);
    }

    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        delegate.setBinaryStream(parameterName, x, length);
    }

    public void setObject(String parameterName, Object x) throws SQLException {
        // The object overloads record x itself; targetSqlType and scale go only to the driver.
        ProfileSQL.set(delegate, _j5_jf_param_, parameterName, x);
        delegate.setObject(parameterName, x);
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        ProfileSQL.set(delegate, _j5_jf_param_, parameterName, x);
        delegate.setObject(parameterName, x, targetSqlType);
    }

    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        ProfileSQL.set(delegate, _j5_jf_param_, parameterName, x);
        delegate.setObject(parameterName, x, targetSqlType, scale);
    }

    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
        delegate.setCharacterStream(parameterName, reader, length);
    }

    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        // The Calendar variants, like setNull with a type name, bind without recording, so those
        // values are missing from the profiled parameters.
        delegate.setDate(parameterName, x, cal);
    }

    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        delegate.setTime(parameterName, x, cal);
    }

    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        delegate.setTimestamp(parameterName, x, cal);
    }

    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        delegate.setNull(parameterName, sqlType, typeName);
    }

    public String getString(String parameterName) throws SQLException {
        // Named getters, like the indexed ones, return the driver's value with no profiling.
        return delegate.getString(parameterName);
    }

    public boolean getBoolean(String parameterName) throws SQLException {
        return delegate.getBoolean(parameterName);
    }

    public byte getByte(String parameterName) throws SQLException {
        return delegate.getByte(parameterName);
    }

    public short getShort(String parameterName) throws SQLException {
        return delegate.getShort(parameterName);
    }

    public int getInt(String parameterName) throws SQLException {
        return delegate.getInt(parameterName);
    }

    public long getLong(String parameterName) throws SQLException {
        return delegate.getLong(parameterName);
    }

    public float getFloat(String parameterName) throws SQLException {
        return delegate.getFloat(parameterName);
    }

    public double getDouble(String parameterName) throws SQLException {
        return delegate.getDouble(parameterName);
    }

    public byte[] getBytes(String parameterName) throws SQLException {
        return delegate.getBytes(parameterName);
    }

    public Date getDate(String parameterName) throws SQLException {
        return delegate.getDate(parameterName);
    }

    public Time getTime(String parameterName) throws SQLException {
        return delegate.getTime(parameterName);
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException {
        return delegate.getTimestamp(parameterName);
    }

    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        return delegate.getBigDecimal(parameterName);
    }

    public Ref getRef(String parameterName) throws SQLException {
        return delegate.getRef(parameterName);
    }

    public Blob getBlob(String parameterName) throws SQLException {
        return delegate.getBlob(parameterName);
    }

    public Clob getClob(String parameterName) throws SQLException {
        return delegate.getClob(parameterName);
    }

    public Array getArray(String parameterName) throws SQLException {
        return delegate.getArray(parameterName);
    }

    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        return delegate.getDate(parameterName, cal);
    }

    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        return delegate.getTime(parameterName, cal);
    }

    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        return delegate.getTimestamp(parameterName, cal);
    }

    public URL getURL(String parameterName) throws SQLException {
        return delegate.getURL(parameterName);
    }

    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        // From here to setNString each method names a driver method, lists its exact parameter
        // types and boxes its arguments, then calls invokeOnDelegate. For example,
        // getCharacterStream(2) looks up getCharacterStream(int) on the driver class and passes an
        // Integer 2, which Method.invoke unboxes.
        String methodName = "getCharacterStream";
        // Types must match the declared signature exactly; Integer.class here would not find
        // getCharacterStream(int).
        Class[] propertyClazz = new Class[]{int.class};
        Object[] parameters = new Object[]{parameterIndex};

        // The result is cast to Reader, and a null from the driver passes through as null.
        return (Reader) invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public Reader getCharacterStream(String parameterName) throws SQLException {
        String methodName = "getCharacterStream";
        // String.class selects the named overload, so getCharacterStream("p") resolves to
        // getCharacterStream(String).
        Class[] propertyClazz = new Class[]{String.class};
        Object[] parameters = new Object[]{parameterName};

        return (Reader) invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        String methodName = "getNCharacterStream";
        Class[] propertyClazz = new Class[]{int.class};
        Object[] parameters = new Object[]{parameterIndex};

        return (Reader) invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException {
        String methodName = "getNCharacterStream";
        Class[] propertyClazz = new Class[]{String.class};
        Object[] parameters = new Object[]{parameterName};

        return (Reader) invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public String getNString(int parameterIndex) throws SQLException {
        String methodName = "getNString";
        Class[] propertyClazz = new Class[]{int.class};
        Object[] parameters = new Object[]{parameterIndex};

        // The cast to String throws ClassCastException only if the driver method returns some
        // other type.
        return (String) invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public String getNString(String parameterName) throws SQLException {
        String methodName = "getNString";
        Class[] propertyClazz = new Class[]{String.class};
        Object[] parameters = new Object[]{parameterName};

        return (String) invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        String methodName = "setAsciiStream";
        // Method.invoke returns null for a void method, and that null is discarded here.
        Class[] propertyClazz = new Class[]{String.class, InputStream.class};
        Object[] parameters = new Object[]{parameterName, x};

        invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        String methodName = "setAsciiStream";
        Class[] propertyClazz = new Class[]{String.class, InputStream.class, long.class};
        // length is boxed to a Long and matched against long.class, so this reaches the driver's
        // long-length overload rather than the int one above.
        Object[] parameters = new Object[]{parameterName, x, length};

        invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        String methodName = "setBinaryStream";
        Class[] propertyClazz = new Class[]{String.class, InputStream.class};
        Object[] parameters = new Object[]{parameterName, x};

        invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        String methodName = "setBinaryStream";
        Class[] propertyClazz = new Class[]{String.class, InputStream.class, long.class};
        Object[] parameters = new Object[]{parameterName, x, length};

        invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public void setBlob(String parameterName, Blob x) throws SQLException {
        String methodName = "setBlob";
        // The declared type Blob.class is used, not x.getClass(), so a null x or a driver-specific
        // Blob still resolves to setBlob(String, Blob).
        Class[] propertyClazz = new Class[]{String.class, Blob.class};
        Object[] parameters = new Object[]{parameterName, x};

        invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public void setBlob(String parameterName, InputStream x) throws SQLException {
        String methodName = "setBlob";
        // setBlob has overloads taking a Blob and an InputStream, and only this second type in the
        // array decides which one getMethod returns.
        Class[] propertyClazz = new Class[]{String.class, InputStream.class};
        Object[] parameters = new Object[]{parameterName, x};

        invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
        String methodName = "setBlob";
        Class[] propertyClazz = new Class[]{String.class, InputStream.class, long.class};
        Object[] parameters = new Object[]{parameterName, x, length};

        invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        String methodName = "setCharacterStream";
        Class[] propertyClazz = new Class[]{String.class, Reader.class};
        Object[] parameters = new Object[]{parameterName, reader};

        invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        String methodName = "setCharacterStream";
        Class[] propertyClazz = new Class[]{String.class, Reader.class, long.class};
        Object[] parameters = new Object[]{parameterName, reader, length};

        invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public void setClob(String parameterName, Clob x) throws SQLException {
        String methodName = "setClob";
        Class[] propertyClazz = new Class[]{String.class, Clob.class};
        Object[] parameters = new Object[]{parameterName, x};

        invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public void setClob(String parameterName, Reader reader) throws SQLException {
        String methodName = "setClob";
        Class[] propertyClazz = new Class[]{String.class, Reader.class};
        // Reader.class selects setClob(String, Reader) rather than the Clob overload just above.
        Object[] parameters = new Object[]{parameterName, reader};

        invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        String methodName = "setClob";
        Class[] propertyClazz = new Class[]{String.class, Reader.class, long.class};
        Object[] parameters = new Object[]{parameterName, reader, length};

        invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public void setNCharacterStream(String parameterName, Reader reader) throws SQLException {
        String methodName = "setNCharacterStream";
        Class[] propertyClazz = new Class[]{String.class, Reader.class};
        Object[] parameters = new Object[]{parameterName, reader};

        invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        String methodName = "setNCharacterStream";
        Class[] propertyClazz = new Class[]{String.class, Reader.class, long.class};
        Object[] parameters = new Object[]{parameterName, reader, length};

        invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public void setNClob(String parameterName, Reader reader) throws SQLException {
        String methodName = "setNClob";
        Class[] propertyClazz = new Class[]{String.class, Reader.class};
        Object[] parameters = new Object[]{parameterName, reader};

        invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        String methodName = "setNClob";
        Class[] propertyClazz = new Class[]{String.class, Reader.class, long.class};
        Object[] parameters = new Object[]{parameterName, reader, length};

        invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    public void setNString(String parameterName, String x) throws SQLException {
        // setNString is the only reflective setter that records its value, and it does so before
        // the lookup, so the value is kept even when the driver lacks the method.
        ProfileSQL.set(delegate, _j5_jf_param_, parameterName, x);

        String methodName = "setNString";
        Class[] propertyClazz = new Class[]{String.class, String.class};
        Object[] parameters = new Object[]{parameterName, x};

        invokeOnDelegate("JDK6-SQL ", methodName, propertyClazz, parameters);
    }

    private Object invokeOnDelegate(String invokeInfo
            , String methodName
            , Class[] propertyClazz
            , Object[] parameters) throws SQLException {
        // getMethod searches the public methods of the driver's runtime class with exact parameter
        // types, so a driver without the method throws NoSuchMethodException, which is caught with
        // everything else.
        try {
            Class delegateClass = delegate.getClass();
            Method method = delegateClass.getMethod(methodName, propertyClazz);

            // An exception thrown inside the driver method reaches the catch block wrapped in
            // InvocationTargetException, not as the driver's own SQLException.
            return method.invoke(delegate, parameters);
        } catch (Throwable error) {
            // Every failure, including a missing method or a failing driver call, goes with the
            // prefix and method name to the inherited throwable helper, and the value it returns
            // is thrown.
            throw throwable(invokeInfo, methodName, error);
        }
    }

    // JDBC 4 methods that use the java.sql types of Java 6, and the JDBC 4.1 typed getObject
    public java.sql.RowId getRowId(int parameterIndex) throws SQLException {
        // Unlike the reflective group above, these methods are bound to the
        // java.sql.CallableStatement interface and call the driver directly.
        return delegate.getRowId(parameterIndex);
    }

    public java.sql.RowId getRowId(String parameterName) throws SQLException {
        return delegate.getRowId(parameterName);
    }

    public void setRowId(String parameterName, java.sql.RowId x) throws SQLException {
        // RowId, NClob and SQLXML setters record the value before binding it, as the scalar
        // setters do.
        ProfileSQL.set(delegate, _j5_jf_param_, parameterName, x);
        delegate.setRowId(parameterName, x);
    }

    public void setNClob(String parameterName, java.sql.NClob x) throws SQLException {
        ProfileSQL.set(delegate, _j5_jf_param_, parameterName, x);
        delegate.setNClob(parameterName, x);
    }

    public java.sql.NClob getNClob(int parameterIndex) throws SQLException {
        return delegate.getNClob(parameterIndex);
    }

    public java.sql.NClob getNClob(String parameterName) throws SQLException {
        return delegate.getNClob(parameterName);
    }

    public void setSQLXML(String parameterName, java.sql.SQLXML x) throws SQLException {
        ProfileSQL.set(delegate, _j5_jf_param_, parameterName, x);
        delegate.setSQLXML(parameterName, x);
    }

    public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException {
        return delegate.getSQLXML(parameterIndex);
    }

    public java.sql.SQLXML getSQLXML(String parameterName) throws SQLException {
        return delegate.getSQLXML(parameterName);
    }

    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        // The typed getObject forms return the driver's value without wrapping, so a ResultSet
        // obtained this way is not passed to WrapperFactory.
        return delegate.getObject(parameterIndex, type);
    }

    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        return delegate.getObject(parameterName, type);
    }
}
