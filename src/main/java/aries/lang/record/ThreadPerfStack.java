/*
 * One thread in a thread dump: its id, CPU time since the previous dump (ns), state
 * (Thread.State ordinal), name hash, whether it runs a transaction (1) with that transaction's
 * service hash and id, and the keys of its stack lines.
 */
package aries.lang.record;

public class ThreadPerfStack {
	private long tid;
	int cpu;
	byte stat;
	private int name;
	byte isService;
	int service;
	long txid;
	int[] stack;

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public void setCpu(int cpu) {
		this.cpu = cpu;
	}

	public void setStat(byte stat) {
		this.stat = stat;
	}

	public int getName() {
		return name;
	}

	public void setName(int name) {
		this.name = name;
	}

	public void setIsService(byte isService) {
		this.isService = isService;
	}

	public void setService(int service) {
		this.service = service;
	}

	public void setTxid(long txid) {
		this.txid = txid;
	}

	public void setStack(int[] stack) {
		this.stack = stack;
	}
}
