package aries.base.sql;

import aries.base.profile.ProfileSQL;

/**
 * Kept in the _j5_jf_leak_ field of a JDBC object (connection 1004, statement 1005,
 * result set 1006). If the object is collected without being closed, the leak is reported.
 */
public class LeakCheckObject {
	public final short errorType;
	public String className;
	public long txid;
	public int serviceHash;
	public int sqlHash;
	public StackTraceElement[] stack;
	private volatile boolean closed;

	public LeakCheckObject(short errorType) {
		this.errorType = errorType;
	}

	public void keepThreadStack() {
		stack = Thread.currentThread().getStackTrace();
	}

	public void close() {
		closed = true;
	}

	protected void finalize() throws Throwable {
		if (!closed) {
			ProfileSQL.addLeak(this);
		}
	}
}
