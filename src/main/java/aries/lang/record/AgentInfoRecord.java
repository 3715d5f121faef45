/*
 * One named property of an agent (for example "monitor" = "true"), record type 104.
 */
package aries.lang.record;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AgentInfoRecord extends AbstractRecord {

	private int agentId;
	private String key;
	private String value;

	public AgentInfoRecord(int agentId, String key, String value) {
		this.recordType = 104;
		this.agentId = agentId;
		this.key = key;
		this.value = value;
	}

	/**
	 * The body has no time field, so withoutTime has no effect in either direction. The order is
	 * agentId, key, value, and read must take the fields back in that same order.
	 */
	protected void write(OutputStream out, boolean withoutTime) throws IOException {
		TcpUtil.setint(out, agentId);
		TcpUtil.setstring(out, key);
		TcpUtil.setstring(out, value);
	}

	/**
	 * Overwrites all three fields and returns this same instance rather than a new record.
	 */
	protected IRecord read(InputStream in, boolean withoutTime) {
		agentId = TcpUtil.getint(in);
		key = TcpUtil.getstring(in);
		value = TcpUtil.getstring(in);
		return this;
	}
}
