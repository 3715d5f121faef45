package aries.base.sql;

/**
 * Tells whether a connection in manual-commit mode has work that was neither committed
 * nor rolled back, and which SQL ran last.
 */
public class CommitChecker {
	private volatile boolean committed;
	private volatile String sql;

	public CommitChecker(boolean committed) {
		this.committed = committed;
	}

	/** a statement runs: the work is open until commit or rollback */
	public void begin(String sql) {
		this.sql = sql;
		this.committed = false;
	}

	/** a statement prepared earlier (setSql) runs */
	public void begin() {
		this.committed = false;
	}

	/** commit or rollback */
	public void end() {
		this.committed = true;
	}

	public boolean isCommitted() {
		return committed;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}
}
