/*
 * One thread dump of a series, record type 502: the time, its offset in ms from the start of the
 * series, the agent oid and the dump id, then a 4-byte count and each thread (ThreadPerfStack):
 * long tid, int cpu, byte state, int name hash, byte isService, int service hash, long txid, and
 * the stack line keys as a 4-byte count and ints.
 */
package aries.lang.record;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ThreadDumpDataRecord extends AbstractRecord implements ITimedRecord {

	private long time;
	private int timeoffset;
	private int oid;
	private long dumpid;
	private ThreadPerfStack[] threadPerfsStacks = new ThreadPerfStack[0];

	public ThreadDumpDataRecord() {
		this.recordType = 502;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTimeoffset(int timeoffset) {
		this.timeoffset = timeoffset;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public void setDumpid(long dumpid) {
		this.dumpid = dumpid;
	}

	public void setThreadPerfsStacks(ThreadPerfStack[] threadPerfsStacks) {
		this.threadPerfsStacks = threadPerfsStacks;
	}

	protected void write(OutputStream out, boolean withoutTime) throws IOException {
		if (!withoutTime) TcpUtil.setlong(out, time);
		TcpUtil.setint(out, timeoffset);
		TcpUtil.setint(out, oid);
		TcpUtil.setlong(out, dumpid);
		TcpUtil.setint(out, threadPerfsStacks.length);
		for (int i = 0; i < threadPerfsStacks.length; i++) {
			ThreadPerfStack t = threadPerfsStacks[i];
			TcpUtil.setlong(out, t.getTid());
			TcpUtil.setint(out, t.cpu);
			TcpUtil.setbyte(out, t.stat);
			TcpUtil.setint(out, t.getName());
			TcpUtil.setbyte(out, t.isService);
			TcpUtil.setint(out, t.service);
			TcpUtil.setlong(out, t.txid);
			int[] stack = t.stack == null ? new int[0] : t.stack;
			TcpUtil.setint(out, stack.length);
			for (int j = 0; j < stack.length; j++) {
				TcpUtil.setint(out, stack[j]);
			}
		}
	}

	protected IRecord read(InputStream in, boolean withoutTime) {
		if (!withoutTime) time = TcpUtil.getlong(in);
		timeoffset = TcpUtil.getint(in);
		oid = TcpUtil.getint(in);
		dumpid = TcpUtil.getlong(in);
		threadPerfsStacks = new ThreadPerfStack[TcpUtil.getint(in)];
		for (int i = 0; i < threadPerfsStacks.length; i++) {
			ThreadPerfStack t = new ThreadPerfStack();
			t.setTid(TcpUtil.getlong(in));
			t.setCpu(TcpUtil.getint(in));
			t.setStat(TcpUtil.getbyte(in));
			t.setName(TcpUtil.getint(in));
			t.setIsService(TcpUtil.getbyte(in));
			t.setService(TcpUtil.getint(in));
			t.setTxid(TcpUtil.getlong(in));
			int[] stack = new int[TcpUtil.getint(in)];
			for (int j = 0; j < stack.length; j++) {
				stack[j] = TcpUtil.getint(in);
			}
			t.setStack(stack);
			threadPerfsStacks[i] = t;
		}
		return this;
	}
}
