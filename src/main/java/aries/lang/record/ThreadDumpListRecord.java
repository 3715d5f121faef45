/*
 * Announces a series of thread dumps of one process, record type 501: the time, agent oid,
 * process name, the dump id the ThreadDumpDataRecords of the series carry, and the interval
 * between them in ms.
 */
package aries.lang.record;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ThreadDumpListRecord extends AbstractRecord implements ITimedRecord {

	private long time;
	private int oid;
	private String procName;
	private long dumpid;
	private int interval;

	public ThreadDumpListRecord() {
		this.recordType = 501;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public void setProcName(String procName) {
		this.procName = procName;
	}

	public void setDumpid(long dumpid) {
		this.dumpid = dumpid;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	protected void write(OutputStream out, boolean withoutTime) throws IOException {
		if (!withoutTime) TcpUtil.setlong(out, time);
		TcpUtil.setint(out, oid);
		TcpUtil.setstring(out, procName);
		TcpUtil.setlong(out, dumpid);
		TcpUtil.setint(out, interval);
	}

	protected IRecord read(InputStream in, boolean withoutTime) {
		if (!withoutTime) time = TcpUtil.getlong(in);
		oid = TcpUtil.getint(in);
		procName = TcpUtil.getstring(in);
		dumpid = TcpUtil.getlong(in);
		interval = TcpUtil.getint(in);
		return this;
	}
}
