/*
 * Forwards each java.sql.ResultSet method to the wrapped result set and tells ProfileSQL about
 * three moments. init reports the open, next reports each call with the driver's answer, and close
 * reports the close before the driver closes. finalize covers a wrapper dropped without close by
 * reporting an automatic close and running the unclosed check. The closed flag links close and
 * finalize. All other getters, updaters and cursor moves reach the driver unchanged, with no
 * notice to ProfileSQL.
 */
package aries.runtime.wrap;

import aries.base.WrapperFactory;
import aries.base.profile.ProfileSQL;
import aries.base.sql.IResultSetJWP;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Template of the vendor result set wrapper (merged into "DriverClassJWP" by ASMWrapperBuilder)
 * and base of the plain wrapper aries.runtime.tracer.sql.ResultSet. It reports the open, each
 * row fetched and the close to ProfileSQL; _j5_jf_rs_ receives the fetch counter at open.
 */
public abstract class ResultSetJWP implements IResultSetJWP {
	/**
	 * The same object as resultSet, kept untyped in a public field and set only by init.
	 */
	public Object inner;
	/**
	 * Passed as is to each ProfileSQL call of this class. Nothing here assigns it, so init reports
	 * whatever it holds at that moment.
	 */
	public Object _j5_jf_rs_;
	/**
	 * Set false by init and true by close; finalize reports only while it is still false.
	 */
	protected boolean closed = false;
	/**
	 * The driver's result set, read by the forwarding methods; calling one of them before init
	 * fails with a NullPointerException.
	 */
	private ResultSet resultSet;
	/**
	 * The statement given to init, handed to WrapperFactory.getParentStatement together with the
	 * driver's result set.
	 */
	private Statement statement;

	/**
	 * Subclass constructors call this. The fields are set before ProfileSQL.rsOpen, so the open
	 * report receives a wrapper that is ready to use. Calling init again resets closed and reports
	 * another open.
	 */
	public void init(ResultSet resultSet, Statement statement) {
		this.inner = resultSet;
		this.resultSet = resultSet;
		this.statement = statement;
		this.closed = false;
		ProfileSQL.rsOpen(this, _j5_jf_rs_);
	}

	/**
	 * Runs when the garbage collector finalizes the wrapper. Only an unclosed wrapper triggers the
	 * two reports, and super.finalize runs in the finally block even when a report throws.
	 */
	protected void finalize() throws Throwable {
		try {
			if (!this.closed) {
				// The wrapper goes to autoResultSetClose first, then the value of _j5_jf_rs_ goes
				// to checkResultSetUnclosed.
				ProfileSQL.autoResultSetClose(this);
				ProfileSQL.checkResultSetUnclosed(_j5_jf_rs_);
			}
		} finally {
			super.finalize();
		}
	}

	public boolean next() throws SQLException {
		// The driver's next runs first, and its boolean goes through rsNext, whose return becomes
		// the answer; a false at the end of the rows is reported too.
		return ProfileSQL.rsNext(this.resultSet.next(), this, _j5_jf_rs_);
	}

	public void close() throws SQLException {
		// Reports the close and marks the wrapper closed before the driver's close, so a driver
		// exception here still leaves closed true and finalize will not report again.
		ProfileSQL.rsClose(this, _j5_jf_rs_);
		this.closed = true;
		// If the driver's close throws, the SQLException reaches the caller after the close was
		// already reported.
		this.resultSet.close();
	}

	public Statement getStatement() throws SQLException {
		// WrapperFactory chooses the parent statement from the driver's result set and the
		// statement given to init; the driver is not asked directly.
		return WrapperFactory.getParentStatement(this.resultSet, this.statement);
	}

	public boolean wasNull() throws SQLException {
		// Refers to the last column read through this wrapper, which reached the same driver
		// object, so forwarding keeps its meaning.
		return resultSet.wasNull();
	}

	public String getString(int arg0) throws SQLException {
		// The index getters take JDBC column indexes starting at 1 and forward them unchanged; no
		// value is recorded.
		return resultSet.getString(arg0);
	}

	public boolean getBoolean(int arg0) throws SQLException {
		return resultSet.getBoolean(arg0);
	}

	public byte getByte(int arg0) throws SQLException {
		return resultSet.getByte(arg0);
	}

	public short getShort(int arg0) throws SQLException {
		return resultSet.getShort(arg0);
	}

	public int getInt(int arg0) throws SQLException {
		return resultSet.getInt(arg0);
	}

	public long getLong(int arg0) throws SQLException {
		return resultSet.getLong(arg0);
	}

	public float getFloat(int arg0) throws SQLException {
		return resultSet.getFloat(arg0);
	}

	public double getDouble(int arg0) throws SQLException {
		return resultSet.getDouble(arg0);
	}

	/**
	 * The scale form is forwarded as is; arg1 is the scale of the returned value.
	 */
	public java.math.BigDecimal getBigDecimal(int arg0, int arg1) throws SQLException {
		return resultSet.getBigDecimal(arg0, arg1);
	}

	public byte[] getBytes(int arg0) throws SQLException {
		return resultSet.getBytes(arg0);
	}

	public java.sql.Date getDate(int arg0) throws SQLException {
		return resultSet.getDate(arg0);
	}

	public java.sql.Time getTime(int arg0) throws SQLException {
		return resultSet.getTime(arg0);
	}

	public java.sql.Timestamp getTimestamp(int arg0) throws SQLException {
		return resultSet.getTimestamp(arg0);
	}

	public java.io.InputStream getAsciiStream(int arg0) throws SQLException {
		return resultSet.getAsciiStream(arg0);
	}

	/**
	 * Deprecated in JDBC, and forwarded like the others.
	 */
	public java.io.InputStream getUnicodeStream(int arg0) throws SQLException {
		return resultSet.getUnicodeStream(arg0);
	}

	public java.io.InputStream getBinaryStream(int arg0) throws SQLException {
		return resultSet.getBinaryStream(arg0);
	}

	/**
	 * The label getters mirror the index ones above, with a column label in place of an index.
	 */
	public String getString(String arg0) throws SQLException {
		return resultSet.getString(arg0);
	}

	public boolean getBoolean(String arg0) throws SQLException {
		return resultSet.getBoolean(arg0);
	}

	public byte getByte(String arg0) throws SQLException {
		return resultSet.getByte(arg0);
	}

	public short getShort(String arg0) throws SQLException {
		return resultSet.getShort(arg0);
	}

	public int getInt(String arg0) throws SQLException {
		return resultSet.getInt(arg0);
	}

	public long getLong(String arg0) throws SQLException {
		return resultSet.getLong(arg0);
	}

	public float getFloat(String arg0) throws SQLException {
		return resultSet.getFloat(arg0);
	}

	public double getDouble(String arg0) throws SQLException {
		return resultSet.getDouble(arg0);
	}

	public java.math.BigDecimal getBigDecimal(String arg0, int arg1) throws SQLException {
		return resultSet.getBigDecimal(arg0, arg1);
	}

	public byte[] getBytes(String arg0) throws SQLException {
		return resultSet.getBytes(arg0);
	}

	public java.sql.Date getDate(String arg0) throws SQLException {
		return resultSet.getDate(arg0);
	}

	public java.sql.Time getTime(String arg0) throws SQLException {
		return resultSet.getTime(arg0);
	}

	public java.sql.Timestamp getTimestamp(String arg0) throws SQLException {
		return resultSet.getTimestamp(arg0);
	}

	public java.io.InputStream getAsciiStream(String arg0) throws SQLException {
		return resultSet.getAsciiStream(arg0);
	}

	public java.io.InputStream getUnicodeStream(String arg0) throws SQLException {
		return resultSet.getUnicodeStream(arg0);
	}

	public java.io.InputStream getBinaryStream(String arg0) throws SQLException {
		return resultSet.getBinaryStream(arg0);
	}

	/**
	 * The warnings are the driver's own; the wrapper adds none and clears nothing by itself.
	 */
	public java.sql.SQLWarning getWarnings() throws SQLException {
		return resultSet.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		resultSet.clearWarnings();
	}

	public String getCursorName() throws SQLException {
		return resultSet.getCursorName();
	}

	/**
	 * The metadata comes straight from the driver and is not wrapped.
	 */
	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		return resultSet.getMetaData();
	}

	/**
	 * Returns the driver's object for the column, mapped through the driver's default type map.
	 */
	public Object getObject(int arg0) throws SQLException {
		return resultSet.getObject(arg0);
	}

	public Object getObject(String arg0) throws SQLException {
		return resultSet.getObject(arg0);
	}

	/**
	 * Maps a label to the driver's index, which the index forms of this class accept.
	 */
	public int findColumn(String arg0) throws SQLException {
		return resultSet.findColumn(arg0);
	}

	public java.io.Reader getCharacterStream(int arg0) throws SQLException {
		return resultSet.getCharacterStream(arg0);
	}

	public java.io.Reader getCharacterStream(String arg0) throws SQLException {
		return resultSet.getCharacterStream(arg0);
	}

	public java.math.BigDecimal getBigDecimal(int arg0) throws SQLException {
		return resultSet.getBigDecimal(arg0);
	}

	public java.math.BigDecimal getBigDecimal(String arg0) throws SQLException {
		return resultSet.getBigDecimal(arg0);
	}

	/**
	 * The position queries are the driver's answers and are not derived from the next calls this
	 * wrapper reported.
	 */
	public boolean isBeforeFirst() throws SQLException {
		return resultSet.isBeforeFirst();
	}

	public boolean isAfterLast() throws SQLException {
		return resultSet.isAfterLast();
	}

	public boolean isFirst() throws SQLException {
		return resultSet.isFirst();
	}

	public boolean isLast() throws SQLException {
		return resultSet.isLast();
	}

	public void beforeFirst() throws SQLException {
		resultSet.beforeFirst();
	}

	public void afterLast() throws SQLException {
		resultSet.afterLast();
	}

	/**
	 * The cursor moves go to the driver only. Only next is reported to ProfileSQL, so rows reached
	 * by absolute, relative, first, last or previous are not counted there.
	 */
	public boolean first() throws SQLException {
		return resultSet.first();
	}

	public boolean last() throws SQLException {
		return resultSet.last();
	}

	/**
	 * The driver's row number, counting from 1, or 0 when there is no current row; it is not taken
	 * from ProfileSQL.
	 */
	public int getRow() throws SQLException {
		return resultSet.getRow();
	}

	/**
	 * absolute and relative take the JDBC row arguments unchanged, including negative ones that
	 * count from the end or backwards.
	 */
	public boolean absolute(int arg0) throws SQLException {
		return resultSet.absolute(arg0);
	}

	public boolean relative(int arg0) throws SQLException {
		return resultSet.relative(arg0);
	}

	public boolean previous() throws SQLException {
		return resultSet.previous();
	}

	/**
	 * Fetch hints go to the driver and are not recorded here.
	 */
	public void setFetchDirection(int arg0) throws SQLException {
		resultSet.setFetchDirection(arg0);
	}

	public int getFetchDirection() throws SQLException {
		return resultSet.getFetchDirection();
	}

	/**
	 * The fetch size is only a hint of rows per round trip; rows are still reported one per next
	 * call.
	 */
	public void setFetchSize(int arg0) throws SQLException {
		resultSet.setFetchSize(arg0);
	}

	public int getFetchSize() throws SQLException {
		return resultSet.getFetchSize();
	}

	public int getType() throws SQLException {
		return resultSet.getType();
	}

	/**
	 * Type and concurrency decide which cursor moves and updaters the driver accepts; the wrapper
	 * itself rejects none.
	 */
	public int getConcurrency() throws SQLException {
		return resultSet.getConcurrency();
	}

	public boolean rowUpdated() throws SQLException {
		return resultSet.rowUpdated();
	}

	public boolean rowInserted() throws SQLException {
		return resultSet.rowInserted();
	}

	public boolean rowDeleted() throws SQLException {
		return resultSet.rowDeleted();
	}

	/**
	 * The updaters change the driver's current row or insert row; nothing reaches the database
	 * until insertRow or updateRow is forwarded.
	 */
	public void updateNull(int arg0) throws SQLException {
		resultSet.updateNull(arg0);
	}

	public void updateBoolean(int arg0, boolean arg1) throws SQLException {
		resultSet.updateBoolean(arg0, arg1);
	}

	public void updateByte(int arg0, byte arg1) throws SQLException {
		resultSet.updateByte(arg0, arg1);
	}

	public void updateShort(int arg0, short arg1) throws SQLException {
		resultSet.updateShort(arg0, arg1);
	}

	public void updateInt(int arg0, int arg1) throws SQLException {
		resultSet.updateInt(arg0, arg1);
	}

	public void updateLong(int arg0, long arg1) throws SQLException {
		resultSet.updateLong(arg0, arg1);
	}

	public void updateFloat(int arg0, float arg1) throws SQLException {
		resultSet.updateFloat(arg0, arg1);
	}

	public void updateDouble(int arg0, double arg1) throws SQLException {
		resultSet.updateDouble(arg0, arg1);
	}

	public void updateBigDecimal(int arg0, java.math.BigDecimal arg1) throws SQLException {
		resultSet.updateBigDecimal(arg0, arg1);
	}

	public void updateString(int arg0, String arg1) throws SQLException {
		resultSet.updateString(arg0, arg1);
	}

	public void updateBytes(int arg0, byte[] arg1) throws SQLException {
		resultSet.updateBytes(arg0, arg1);
	}

	public void updateDate(int arg0, java.sql.Date arg1) throws SQLException {
		resultSet.updateDate(arg0, arg1);
	}

	public void updateTime(int arg0, java.sql.Time arg1) throws SQLException {
		resultSet.updateTime(arg0, arg1);
	}

	public void updateTimestamp(int arg0, java.sql.Timestamp arg1) throws SQLException {
		resultSet.updateTimestamp(arg0, arg1);
	}

	/**
	 * This is the int form of the stream length; the long forms further down go to the driver's
	 * matching overloads.
	 */
	public void updateAsciiStream(int arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		resultSet.updateAsciiStream(arg0, arg1, arg2);
	}

	public void updateBinaryStream(int arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		resultSet.updateBinaryStream(arg0, arg1, arg2);
	}

	public void updateCharacterStream(int arg0, java.io.Reader arg1, int arg2) throws SQLException {
		resultSet.updateCharacterStream(arg0, arg1, arg2);
	}

	/**
	 * arg2 is the scale or length of the value, passed to the driver unchanged.
	 */
	public void updateObject(int arg0, Object arg1, int arg2) throws SQLException {
		resultSet.updateObject(arg0, arg1, arg2);
	}

	public void updateObject(int arg0, Object arg1) throws SQLException {
		resultSet.updateObject(arg0, arg1);
	}

	/**
	 * The label updaters mirror the index ones above.
	 */
	public void updateNull(String arg0) throws SQLException {
		resultSet.updateNull(arg0);
	}

	public void updateBoolean(String arg0, boolean arg1) throws SQLException {
		resultSet.updateBoolean(arg0, arg1);
	}

	public void updateByte(String arg0, byte arg1) throws SQLException {
		resultSet.updateByte(arg0, arg1);
	}

	public void updateShort(String arg0, short arg1) throws SQLException {
		resultSet.updateShort(arg0, arg1);
	}

	public void updateInt(String arg0, int arg1) throws SQLException {
		resultSet.updateInt(arg0, arg1);
	}

	public void updateLong(String arg0, long arg1) throws SQLException {
		resultSet.updateLong(arg0, arg1);
	}

	public void updateFloat(String arg0, float arg1) throws SQLException {
		resultSet.updateFloat(arg0, arg1);
	}

	public void updateDouble(String arg0, double arg1) throws SQLException {
		resultSet.updateDouble(arg0, arg1);
	}

	public void updateBigDecimal(String arg0, java.math.BigDecimal arg1) throws SQLException {
		resultSet.updateBigDecimal(arg0, arg1);
	}

	public void updateString(String arg0, String arg1) throws SQLException {
		resultSet.updateString(arg0, arg1);
	}

	public void updateBytes(String arg0, byte[] arg1) throws SQLException {
		resultSet.updateBytes(arg0, arg1);
	}

	public void updateDate(String arg0, java.sql.Date arg1) throws SQLException {
		resultSet.updateDate(arg0, arg1);
	}

	public void updateTime(String arg0, java.sql.Time arg1) throws SQLException {
		resultSet.updateTime(arg0, arg1);
	}

	public void updateTimestamp(String arg0, java.sql.Timestamp arg1) throws SQLException {
		resultSet.updateTimestamp(arg0, arg1);
	}

	public void updateAsciiStream(String arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		resultSet.updateAsciiStream(arg0, arg1, arg2);
	}

	public void updateBinaryStream(String arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		resultSet.updateBinaryStream(arg0, arg1, arg2);
	}

	public void updateCharacterStream(String arg0, java.io.Reader arg1, int arg2) throws SQLException {
		resultSet.updateCharacterStream(arg0, arg1, arg2);
	}

	public void updateObject(String arg0, Object arg1, int arg2) throws SQLException {
		resultSet.updateObject(arg0, arg1, arg2);
	}

	public void updateObject(String arg0, Object arg1) throws SQLException {
		resultSet.updateObject(arg0, arg1);
	}

	/**
	 * insertRow, updateRow and deleteRow act on the database through the driver and are not
	 * reported to ProfileSQL.
	 */
	public void insertRow() throws SQLException {
		resultSet.insertRow();
	}

	public void updateRow() throws SQLException {
		resultSet.updateRow();
	}

	public void deleteRow() throws SQLException {
		resultSet.deleteRow();
	}

	public void refreshRow() throws SQLException {
		resultSet.refreshRow();
	}

	/**
	 * Drops updates the driver still holds for the current row, which JDBC allows only before
	 * updateRow.
	 */
	public void cancelRowUpdates() throws SQLException {
		resultSet.cancelRowUpdates();
	}

	/**
	 * moveToInsertRow and moveToCurrentRow only switch the driver's cursor.
	 */
	public void moveToInsertRow() throws SQLException {
		resultSet.moveToInsertRow();
	}

	public void moveToCurrentRow() throws SQLException {
		resultSet.moveToCurrentRow();
	}

	/**
	 * The type map goes to the driver as given.
	 */
	public Object getObject(int arg0, java.util.Map<String, Class<?>> arg1) throws SQLException {
		return resultSet.getObject(arg0, arg1);
	}

	public java.sql.Ref getRef(int arg0) throws SQLException {
		return resultSet.getRef(arg0);
	}

	/**
	 * LOB and array objects are returned as the driver creates them, not wrapped, so reads on them
	 * bypass this wrapper.
	 */
	public java.sql.Blob getBlob(int arg0) throws SQLException {
		return resultSet.getBlob(arg0);
	}

	public java.sql.Clob getClob(int arg0) throws SQLException {
		return resultSet.getClob(arg0);
	}

	public java.sql.Array getArray(int arg0) throws SQLException {
		return resultSet.getArray(arg0);
	}

	public Object getObject(String arg0, java.util.Map<String, Class<?>> arg1) throws SQLException {
		return resultSet.getObject(arg0, arg1);
	}

	public java.sql.Ref getRef(String arg0) throws SQLException {
		return resultSet.getRef(arg0);
	}

	public java.sql.Blob getBlob(String arg0) throws SQLException {
		return resultSet.getBlob(arg0);
	}

	public java.sql.Clob getClob(String arg0) throws SQLException {
		return resultSet.getClob(arg0);
	}

	public java.sql.Array getArray(String arg0) throws SQLException {
		return resultSet.getArray(arg0);
	}

	/**
	 * The Calendar tells the driver which time zone to build the value in, and it is forwarded
	 * unchanged.
	 */
	public java.sql.Date getDate(int arg0, java.util.Calendar arg1) throws SQLException {
		return resultSet.getDate(arg0, arg1);
	}

	public java.sql.Date getDate(String arg0, java.util.Calendar arg1) throws SQLException {
		return resultSet.getDate(arg0, arg1);
	}

	public java.sql.Time getTime(int arg0, java.util.Calendar arg1) throws SQLException {
		return resultSet.getTime(arg0, arg1);
	}

	public java.sql.Time getTime(String arg0, java.util.Calendar arg1) throws SQLException {
		return resultSet.getTime(arg0, arg1);
	}

	public java.sql.Timestamp getTimestamp(int arg0, java.util.Calendar arg1) throws SQLException {
		return resultSet.getTimestamp(arg0, arg1);
	}

	public java.sql.Timestamp getTimestamp(String arg0, java.util.Calendar arg1) throws SQLException {
		return resultSet.getTimestamp(arg0, arg1);
	}

	/**
	 * A column value that is not a valid URL makes the driver throw, and that SQLException passes
	 * through.
	 */
	public java.net.URL getURL(int arg0) throws SQLException {
		return resultSet.getURL(arg0);
	}

	public java.net.URL getURL(String arg0) throws SQLException {
		return resultSet.getURL(arg0);
	}

	/**
	 * The Ref, Blob, Clob and Array updaters pass the given objects to the driver as they are.
	 */
	public void updateRef(int arg0, java.sql.Ref arg1) throws SQLException {
		resultSet.updateRef(arg0, arg1);
	}

	public void updateRef(String arg0, java.sql.Ref arg1) throws SQLException {
		resultSet.updateRef(arg0, arg1);
	}

	public void updateBlob(int arg0, java.sql.Blob arg1) throws SQLException {
		resultSet.updateBlob(arg0, arg1);
	}

	public void updateBlob(String arg0, java.sql.Blob arg1) throws SQLException {
		resultSet.updateBlob(arg0, arg1);
	}

	public void updateClob(int arg0, java.sql.Clob arg1) throws SQLException {
		resultSet.updateClob(arg0, arg1);
	}

	public void updateClob(String arg0, java.sql.Clob arg1) throws SQLException {
		resultSet.updateClob(arg0, arg1);
	}

	public void updateArray(int arg0, java.sql.Array arg1) throws SQLException {
		resultSet.updateArray(arg0, arg1);
	}

	public void updateArray(String arg0, java.sql.Array arg1) throws SQLException {
		resultSet.updateArray(arg0, arg1);
	}

	/**
	 * RowId and the later getters and updaters are JDBC 4 members and forward like the rest.
	 */
	public java.sql.RowId getRowId(int arg0) throws SQLException {
		return resultSet.getRowId(arg0);
	}

	public java.sql.RowId getRowId(String arg0) throws SQLException {
		return resultSet.getRowId(arg0);
	}

	public void updateRowId(int arg0, java.sql.RowId arg1) throws SQLException {
		resultSet.updateRowId(arg0, arg1);
	}

	public void updateRowId(String arg0, java.sql.RowId arg1) throws SQLException {
		resultSet.updateRowId(arg0, arg1);
	}

	public int getHoldability() throws SQLException {
		return resultSet.getHoldability();
	}

	/**
	 * Asks the driver and ignores the closed field, so the answer also reflects a close done on
	 * the driver object directly.
	 */
	public boolean isClosed() throws SQLException {
		return resultSet.isClosed();
	}

	/**
	 * The N-variants handle national character values and forward unchanged.
	 */
	public void updateNString(int arg0, String arg1) throws SQLException {
		resultSet.updateNString(arg0, arg1);
	}

	public void updateNString(String arg0, String arg1) throws SQLException {
		resultSet.updateNString(arg0, arg1);
	}

	/**
	 * The NClob updaters take an NClob here and a Reader further below.
	 */
	public void updateNClob(int arg0, java.sql.NClob arg1) throws SQLException {
		resultSet.updateNClob(arg0, arg1);
	}

	public void updateNClob(String arg0, java.sql.NClob arg1) throws SQLException {
		resultSet.updateNClob(arg0, arg1);
	}

	public java.sql.NClob getNClob(int arg0) throws SQLException {
		return resultSet.getNClob(arg0);
	}

	public java.sql.NClob getNClob(String arg0) throws SQLException {
		return resultSet.getNClob(arg0);
	}

	/**
	 * SQLXML objects come from the driver as well; the wrapper neither wraps nor frees them.
	 */
	public java.sql.SQLXML getSQLXML(int arg0) throws SQLException {
		return resultSet.getSQLXML(arg0);
	}

	public java.sql.SQLXML getSQLXML(String arg0) throws SQLException {
		return resultSet.getSQLXML(arg0);
	}

	public void updateSQLXML(int arg0, java.sql.SQLXML arg1) throws SQLException {
		resultSet.updateSQLXML(arg0, arg1);
	}

	public void updateSQLXML(String arg0, java.sql.SQLXML arg1) throws SQLException {
		resultSet.updateSQLXML(arg0, arg1);
	}

	public String getNString(int arg0) throws SQLException {
		return resultSet.getNString(arg0);
	}

	public String getNString(String arg0) throws SQLException {
		return resultSet.getNString(arg0);
	}

	public java.io.Reader getNCharacterStream(int arg0) throws SQLException {
		return resultSet.getNCharacterStream(arg0);
	}

	public java.io.Reader getNCharacterStream(String arg0) throws SQLException {
		return resultSet.getNCharacterStream(arg0);
	}

	/**
	 * The long length forms from here on forward the length untouched; it counts characters for
	 * readers and bytes for streams.
	 */
	public void updateNCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		resultSet.updateNCharacterStream(arg0, arg1, arg2);
	}

	public void updateNCharacterStream(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		resultSet.updateNCharacterStream(arg0, arg1, arg2);
	}

	public void updateAsciiStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		resultSet.updateAsciiStream(arg0, arg1, arg2);
	}

	public void updateBinaryStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		resultSet.updateBinaryStream(arg0, arg1, arg2);
	}

	public void updateCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		resultSet.updateCharacterStream(arg0, arg1, arg2);
	}

	public void updateAsciiStream(String arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		resultSet.updateAsciiStream(arg0, arg1, arg2);
	}

	public void updateBinaryStream(String arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		resultSet.updateBinaryStream(arg0, arg1, arg2);
	}

	public void updateCharacterStream(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		resultSet.updateCharacterStream(arg0, arg1, arg2);
	}

	/**
	 * updateBlob, updateClob and updateNClob with a stream or reader let the driver read the value
	 * from it; the wrapper does not touch it.
	 */
	public void updateBlob(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		resultSet.updateBlob(arg0, arg1, arg2);
	}

	public void updateBlob(String arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		resultSet.updateBlob(arg0, arg1, arg2);
	}

	public void updateClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		resultSet.updateClob(arg0, arg1, arg2);
	}

	public void updateClob(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		resultSet.updateClob(arg0, arg1, arg2);
	}

	public void updateNClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		resultSet.updateNClob(arg0, arg1, arg2);
	}

	public void updateNClob(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		resultSet.updateNClob(arg0, arg1, arg2);
	}

	/**
	 * The forms without a length let the driver read the stream or reader to its end.
	 */
	public void updateNCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
		resultSet.updateNCharacterStream(arg0, arg1);
	}

	public void updateNCharacterStream(String arg0, java.io.Reader arg1) throws SQLException {
		resultSet.updateNCharacterStream(arg0, arg1);
	}

	public void updateAsciiStream(int arg0, java.io.InputStream arg1) throws SQLException {
		resultSet.updateAsciiStream(arg0, arg1);
	}

	public void updateBinaryStream(int arg0, java.io.InputStream arg1) throws SQLException {
		resultSet.updateBinaryStream(arg0, arg1);
	}

	public void updateCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
		resultSet.updateCharacterStream(arg0, arg1);
	}

	public void updateAsciiStream(String arg0, java.io.InputStream arg1) throws SQLException {
		resultSet.updateAsciiStream(arg0, arg1);
	}

	public void updateBinaryStream(String arg0, java.io.InputStream arg1) throws SQLException {
		resultSet.updateBinaryStream(arg0, arg1);
	}

	public void updateCharacterStream(String arg0, java.io.Reader arg1) throws SQLException {
		resultSet.updateCharacterStream(arg0, arg1);
	}

	public void updateBlob(int arg0, java.io.InputStream arg1) throws SQLException {
		resultSet.updateBlob(arg0, arg1);
	}

	public void updateBlob(String arg0, java.io.InputStream arg1) throws SQLException {
		resultSet.updateBlob(arg0, arg1);
	}

	public void updateClob(int arg0, java.io.Reader arg1) throws SQLException {
		resultSet.updateClob(arg0, arg1);
	}

	public void updateClob(String arg0, java.io.Reader arg1) throws SQLException {
		resultSet.updateClob(arg0, arg1);
	}

	public void updateNClob(int arg0, java.io.Reader arg1) throws SQLException {
		resultSet.updateNClob(arg0, arg1);
	}

	public void updateNClob(String arg0, java.io.Reader arg1) throws SQLException {
		resultSet.updateNClob(arg0, arg1);
	}

	/**
	 * Asks the driver to convert the column to the given type; a type it cannot convert to makes
	 * it throw.
	 */
	public <T> T getObject(int arg0, Class<T> arg1) throws SQLException {
		return resultSet.getObject(arg0, arg1);
	}

	public <T> T getObject(String arg0, Class<T> arg1) throws SQLException {
		return resultSet.getObject(arg0, arg1);
	}

	/**
	 * unwrap and isWrapperFor are answered by the driver's result set, not by this wrapper.
	 */
	public <T> T unwrap(Class<T> arg0) throws SQLException {
		return resultSet.unwrap(arg0);
	}

	public boolean isWrapperFor(Class<?> arg0) throws SQLException {
		return resultSet.isWrapperFor(arg0);
	}

}
