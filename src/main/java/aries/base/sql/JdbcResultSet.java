package aries.base.sql;

/** Fetch count and time of one result set, kept in its _j5_jf_rs_ field. */
public class JdbcResultSet {
	public LeakCheckObject leak;
	private final long txid;
	private final long startTime;
	private volatile int count;
	private volatile boolean stopped;

	public JdbcResultSet(long txid) {
		this.txid = txid;
		this.startTime = System.currentTimeMillis();
	}

	public void inc() {
		count++;
	}

	/** true until the fetch is stopped (end of rows or close) */
	public boolean isNowStop() {
		return !stopped;
	}

	/** stops the fetch; returns its time in ms */
	public int stop() {
		stopped = true;
		return (int) (System.currentTimeMillis() - startTime);
	}

	public int getCount() {
		return count;
	}

	public long getTxid() {
		return txid;
	}
}
