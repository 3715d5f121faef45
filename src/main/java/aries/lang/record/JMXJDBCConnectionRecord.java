/*
 * The data source pools an agent reads through JMX, record type 106: the agent id, then the
 * encoded TLIST of STRINGS rows as it was given (it carries its own tag and length).
 */
package aries.lang.record;

import aries.lang.TypeUtil;
import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JMXJDBCConnectionRecord extends AbstractRecord {

	private int agentId;
	private byte[] list;

	public JMXJDBCConnectionRecord(int agentId, byte[] list) {
		this.recordType = 106;
		this.agentId = agentId;
		this.list = list;
	}

	protected void write(OutputStream out, boolean withoutTime) throws IOException {
		TcpUtil.setint(out, agentId);
		TcpUtil.setbytes(out, list);
	}

	protected IRecord read(InputStream in, boolean withoutTime) {
		agentId = TcpUtil.getint(in);
		list = TypeUtil.next(in).toBytes();
		return this;
	}
}
