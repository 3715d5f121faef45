/*
 * The number of JDBC connections an agent holds open and in use, record type 105.
 */
package aries.lang.record;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JDBCConnectionRecord extends AbstractRecord {

	private int oid;
	private int totalCount;
	private int activeCount;

	public JDBCConnectionRecord(int oid, int totalCount, int activeCount) {
		this.recordType = 105;
		this.oid = oid;
		this.totalCount = totalCount;
		this.activeCount = activeCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * The counts can change after construction, so toBytes encodes whatever values they hold when
	 * it is called.
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getActiveCount() {
		return activeCount;
	}

	public void setActiveCount(int activeCount) {
		this.activeCount = activeCount;
	}

	/**
	 * The body is three 4-byte ints (oid, totalCount, activeCount), 12 bytes after the record
	 * type. No time is written, so withoutTime has no effect.
	 */
	protected void write(OutputStream out, boolean withoutTime) throws IOException {
		TcpUtil.setint(out, oid);
		TcpUtil.setint(out, totalCount);
		TcpUtil.setint(out, activeCount);
	}

	/**
	 * Takes the 12 bytes back into this record in the same order and returns the same instance.
	 */
	protected IRecord read(InputStream in, boolean withoutTime) {
		oid = TcpUtil.getint(in);
		totalCount = TcpUtil.getint(in);
		activeCount = TcpUtil.getint(in);
		return this;
	}
}
