/*
 * Wraps a JDBC Connection so that the statements it creates and its transaction calls are reported
 * to ProfileSQL. init stores the driver connection and, when traced, allocates a ConnectionObject
 * trace record. Each create or prepare method asks bypassWrapping whether to return the driver's
 * statement as is, or else passes it to WrapperFactory.wrap with this wrapper, the shared
 * CommitChecker and the trace record. commit and rollback end the CommitChecker when auto-commit
 * is off, and close or unwrapJWP run verifyOnClose before releasing the trace record. init must
 * run before other calls, since it is the only place the CommitChecker is created.
 */
package aries.runtime.wrap;

import aries.base.WrapperFactory;
import aries.base.profile.ProfileSQL;
import aries.base.sql.CommitChecker;
import aries.base.sql.ConnectionObject;
import aries.base.sql.ConnectionObjectTrace;
import aries.base.sql.IConnectionJWP;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Map;

/**
 * ConnectionJWP is the wrapper for java Connection object. It profiles
 * the connection for the transaction and statements generated through
 * this connection.
 */

public abstract class ConnectionJWP implements IConnectionJWP {
  /**
   * When false, bypassWrapping never skips wrapping and the trace record is neither allocated,
   * resolved nor released.
   */
  private boolean traced;
  /**
   * Set by finalize from ProfileSQL.autoConnectionClose; once true, close and unwrapJWP skip
   * connectionClose and verifyOnClose does nothing.
   */
  private boolean autoClosed;
  /**
   * Cached value of the last setAutoCommit call, true after init; it, not the driver, decides
   * whether commit and rollback end the CommitChecker and whether close looks for an uncommitted
   * transaction.
   */
  private boolean autoCommit;
  /**
   * hashCode of the thread that called init; it is the key finalize uses to remove the trace
   * record.
   */
  private int ownerThreadHash;
  private boolean closed;
  /**
   * Passed along to ProfileSQL in the open, close, leak and error reports.
   */
  public Object _j5_jf_leak_ = null;
  /**
   * Starts as an empty ConnectionObject from the instance initializer, which keeps dbSessionId
   * readable in commit and rollback when tracing is off; a traced init replaces it with the record
   * from ConnectionObjectTrace.allocate.
   */
  private transient ConnectionObject traceInfo;
  private transient CommitChecker commitChecker;
  private Connection connection;
  public String name;

  {
    // multi-thread information
    traceInfo = new ConnectionObject();
    // These defaults are what an instance has before init, for example one restored through
    // readExternal; init overwrites each of them.
    traced = true;
    closed = false;
    ownerThreadHash = 0;
  }

  /**
   * autoCommit is assumed true here without asking the driver, and the profiler is told about the
   * open only after all state is in place.
   */
  public void init(Connection connection, boolean traced, String name, Object leakMarker) {
    this.connection = connection;
    this.name = name;
    this.autoCommit = true;
    this.traced = traced;
    this.closed = false;
    this.autoClosed = false;

    this.commitChecker = new CommitChecker(true);
    ownerThreadHash = Thread.currentThread().hashCode();
    if (this.traced) {
      this.traceInfo = ConnectionObjectTrace.allocate(connection, ownerThreadHash);
      // The name given to init is recorded as the database name in the trace record.
      traceInfo.dbName = name;
    }

    // profile the starting of connection creations
    ProfileSQL.connectionOpen(this, this._j5_jf_leak_, leakMarker);
  }

  /**
   * Resolves the database session id on first use and checks use from a
   * thread other than the owner. Returns true if the raw statement should
   * be returned without wrapping.
   */
  private boolean bypassWrapping() {
    // With tracing off the statement is always wrapped.
    if (!traced) {
      return false;
    }
    // A dbSessionId of -1 means not yet resolved; it is looked up lazily on a later statement, and
    // only once the trace record has a className. If the lookup again gives -1, the next call
    // retries and nothing is reported.
    if ((traceInfo.dbSessionId == -1) && (traceInfo.className != null)) {
      traceInfo.dbSessionId =
              ConnectionObjectTrace.getDbSessionId(connection, traceInfo.className);
      if (traceInfo.dbSessionId > -1) {
        ProfileSQL.addProfile((byte) 9, null, traceInfo.dbSessionId);
      }
    }
    int hashKey = Thread.currentThread().hashCode();

    // Calls from the owner thread skip this check and are wrapped. For example, if the owner hash
    // is 100 and a call comes from hash 200, 200 is put into threadKeys, and only if that put
    // returns 0 does ProfileSQL.checkBefore decide whether to bypass.
    if (hashKey != ownerThreadHash) {
      if (traceInfo.threadKeys.put(hashKey) == 0) {
        return ProfileSQL.checkBefore((byte) 8, _j5_jf_leak_, commitChecker);
      }
    }
    return false;
  }

  public Connection getOriginalConnection() {
    return connection;
  }

  /**
   * Each create and prepare method follows this pattern; the prepare and call variants also hand
   * the SQL text to the wrapper. bypassWrapping runs before the driver call, so its session lookup
   * and thread check happen even if the driver then throws.
   */
  public Statement createStatement() throws SQLException {
    if (bypassWrapping())
      return connection.createStatement();
    else
      return (WrapperFactory.wrap(connection.createStatement(), this, commitChecker, traceInfo));
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    if (bypassWrapping())
      return connection.createStatement(resultSetType, resultSetConcurrency);
    else
      return (WrapperFactory.wrap(connection.createStatement(resultSetType, resultSetConcurrency),
              this, commitChecker, traceInfo));
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    if (bypassWrapping())
      return connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    else
      return (WrapperFactory.wrap(connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability), this, commitChecker, traceInfo));
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException {
    if (bypassWrapping())
      return connection.prepareStatement(sql);
    else
      return (WrapperFactory.wrap(connection.prepareStatement(sql), sql, this, commitChecker, traceInfo));
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    if (bypassWrapping())
      return connection.prepareStatement(sql, resultSetType, resultSetConcurrency);
    else
      return (WrapperFactory.wrap(connection.prepareStatement(sql, resultSetType, resultSetConcurrency), sql, this, commitChecker, traceInfo));
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    if (bypassWrapping())
      return connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    else
      return (WrapperFactory.wrap(connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability), sql, this, commitChecker, traceInfo));
  }

  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    if (bypassWrapping())
      return connection.prepareStatement(sql, autoGeneratedKeys);
    else
      return (WrapperFactory.wrap(connection.prepareStatement(sql, autoGeneratedKeys), sql, this, commitChecker, traceInfo));
  }

  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    if (bypassWrapping())
      return connection.prepareStatement(sql, columnIndexes);
    else
      return (WrapperFactory.wrap(connection.prepareStatement(sql, columnIndexes), sql, this, commitChecker, traceInfo));
  }

  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    if (bypassWrapping())
      return connection.prepareStatement(sql, columnNames);
    else
      return (WrapperFactory.wrap(connection.prepareStatement(sql, columnNames), sql, this, commitChecker, traceInfo));
  }

  public CallableStatement prepareCall(String sql) throws SQLException {
    if (bypassWrapping())
      return connection.prepareCall(sql);
    else
      return (WrapperFactory.wrap(connection.prepareCall(sql), sql, this, commitChecker, traceInfo));
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    if (bypassWrapping())
      return connection.prepareCall(sql, resultSetType, resultSetConcurrency);
    else
      return (WrapperFactory.wrap(connection.prepareCall(sql, resultSetType, resultSetConcurrency), sql, this, commitChecker, traceInfo));
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    if (bypassWrapping())
      return connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    else
      return (WrapperFactory.wrap(connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability), sql, this, commitChecker, traceInfo));
  }

  /**
   * If the wrapper was never closed, the driver connection goes to ProfileSQL.autoConnectionClose
   * and an unclosed connection is reported; the finally block removes the trace record under the
   * owner's hash even if that reporting throws.
   */
  @Override
  protected void finalize() throws Throwable {
    try {
      if (!closed && traced) {
        autoClosed = ProfileSQL.autoConnectionClose(connection);
        ProfileSQL.checkConnectionUnclosed(_j5_jf_leak_);
      }
    } finally {
      if (traced) {
        ConnectionObjectTrace.remove(traceInfo, ownerThreadHash);
      }
      super.finalize();
    }
  }

  /**
   * verifyOnClose runs first, while the driver connection is still open, so an uncommitted
   * transaction can be rolled back through it. The finally block marks the wrapper closed and
   * releases the trace record, keyed by the calling thread's hash, even when the driver's close
   * throws.
   */
  public void close() throws SQLException {
    verifyOnClose();
    if (!autoClosed) {
      ProfileSQL.connectionClose(this, name, this._j5_jf_leak_);
    }
    try {
      connection.close();
    } finally {
      closed = true;
      if (traced) {
        ConnectionObjectTrace.deallocate(traceInfo, Thread.currentThread().hashCode());
      }
    }
  }

  /**
   * Same bookkeeping as close, but the driver connection is left open for whoever holds it through
   * getOriginalConnection.
   */
  public void unwrapJWP() {
    verifyOnClose();
    if (!autoClosed) {
      ProfileSQL.connectionClose(this, name, this._j5_jf_leak_);
    }

    closed = true;
    if (traced) {
      ConnectionObjectTrace.deallocate(traceInfo, Thread.currentThread().hashCode());
    }
  }

  private void verifyOnClose() {
    // Nothing is checked once the wrapper is closed, auto-closed by finalize, or untraced.
    if (!closed && !autoClosed && traced) {
      int threadHash = Thread.currentThread().hashCode();

      // detect multi thread
      if (ownerThreadHash != threadHash) {
        ProfileSQL.addProfile((byte) 6, this._j5_jf_leak_, traceInfo.dbSessionId);
      }

      // detect mismatch
      if (!autoCommit && !commitChecker.isCommitted()) {
        ProfileSQL.rollbackUncommitedClose(connection);

        ProfileSQL.rollbackUncommitedError(this._j5_jf_leak_, commitChecker, traceInfo.dbSessionId);
      }
    }
  }

  public void setAutoCommit(boolean autoCommit) throws SQLException {
    this.autoCommit = autoCommit;
    connection.setAutoCommit(this.autoCommit);
    // Only switching auto-commit off is reported to ProfileSQL.
    if (!this.autoCommit)
      ProfileSQL.setAutoCommit(false);
  }

  public void commit() throws SQLException {
    // The checker is ended only when the cached flag says auto-commit is off; the profiler report
    // follows the driver call and is skipped if that call throws.
    if (!autoCommit) {
      commitChecker.end();
    }
    connection.commit();
    ProfileSQL.commit(traceInfo.dbSessionId);
  }

  public void rollback() throws SQLException {
    if (!autoCommit) {
      commitChecker.end();
    }
    connection.rollback();
    ProfileSQL.rollback(traceInfo.dbSessionId);
  }

  public void rollback(Savepoint savepoint) throws SQLException {
    // Rolling back to a savepoint ends the checker just as a full rollback does.
    if (!autoCommit) {
      commitChecker.end();
    }
    connection.rollback(savepoint);
    ProfileSQL.rollback(traceInfo.dbSessionId);
  }

  /**
   * Up to releaseSavepoint, calls pass straight to the driver with no profiling.
   */
  public String nativeSQL(String sql) throws SQLException {
    return connection.nativeSQL(sql);
  }

  /**
   * Reads the driver's value, which can differ from the cached autoCommit field if the driver
   * connection is changed directly.
   */
  public boolean getAutoCommit() throws SQLException {
    return connection.getAutoCommit();
  }

  public boolean isClosed() throws SQLException {
    // Reflects the driver connection, not the wrapper's closed flag, so after unwrapJWP it follows
    // the driver's own state.
    return connection.isClosed();
  }

  public DatabaseMetaData getMetaData() throws SQLException {
    return connection.getMetaData();
  }

  public void setReadOnly(boolean readOnly) throws SQLException {
    connection.setReadOnly(readOnly);
  }

  public boolean isReadOnly() throws SQLException {
    return connection.isReadOnly();
  }

  public void setCatalog(String catalog) throws SQLException {
    connection.setCatalog(catalog);
  }

  public String getCatalog() throws SQLException {
    return connection.getCatalog();
  }

  public void setTransactionIsolation(int level) throws SQLException {
    connection.setTransactionIsolation(level);
  }

  public int getTransactionIsolation() throws SQLException {
    return connection.getTransactionIsolation();
  }

  public SQLWarning getWarnings() throws SQLException {
    return connection.getWarnings();
  }

  public void clearWarnings() throws SQLException {
    connection.clearWarnings();
  }

  public Map getTypeMap() throws SQLException {
    return connection.getTypeMap();
  }

  public void setTypeMap(Map map) throws SQLException {
    connection.setTypeMap(map);
  }

  public void setHoldability(int holdability) throws SQLException {
    connection.setHoldability(holdability);
  }

  public int getHoldability() throws SQLException {
    return connection.getHoldability();
  }

  /**
   * Savepoints are created and released without touching the CommitChecker.
   */
  public Savepoint setSavepoint() throws SQLException {
    return connection.setSavepoint();
  }

  public Savepoint setSavepoint(String name) throws SQLException {
    return connection.setSavepoint(name);
  }

  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    connection.releaseSavepoint(savepoint);
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    // Only the driver connection is written; name, flags, trace record and checker are not, so a
    // restored instance needs init before use.
    out.writeObject(this.connection);
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    this.connection = (Connection) in.readObject();
    return;
  }
}
