/*
 * Carries a log line as a timestamp, a short code and a message, serialized as record type 402
 * with the message in the long-string encoding. write and read use the same field order and skip
 * the timestamp together when withoutTime is set. toString and toSysOut format the same three
 * fields, the latter without the record label.
 */
package aries.lang.record;

import aries.util.DateUtil;
import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 
* ServerLogRecord object contains a timestamped log message with a code.
*/
public class ServerLogRecord extends AbstractRecord implements ITimedRecord  {
	
	public ServerLogRecord() {
		this.recordType = 402;
	}

	private long timestamp;
	
	public long getTime() {
		return timestamp;
	}

	public void setTime(long epoch) {
		this.timestamp = epoch;
	}

	private short code;
	
	public short getCode() {
		return code;
	}

	public void setCode(short value) {
		this.code = value;
	}
	
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String value) {
		this.message = value;
	}
	
	/****************************************************************
	 * Record
	 ***************************************************************/
	
	protected void write(OutputStream out, boolean withoutTime) throws IOException {
		// Field order must match read exactly: optional long timestamp, short code, long-string
		// message.
		if(!withoutTime) TcpUtil.setlong(out, timestamp);
		TcpUtil.setshort(out, code);
		TcpUtil.setlongstring(out, message);
	}
	
	protected IRecord read(InputStream in, boolean withoutTime) {
		if(!withoutTime) timestamp = TcpUtil.getlong(in);
		code = TcpUtil.getshort(in);
		message = TcpUtil.getlongstring(in);
		return this;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ServerLog ");
		sb.append(DateUtil.getTimestampString(timestamp));
		sb.append(" [").append(code);
		sb.append("] ").append(message);
		return sb.toString();
	}
	
	public String toSysOut() {
		StringBuffer sb = new StringBuffer();
		sb.append(DateUtil.getTimestampString(timestamp));
		sb.append(" [").append(code);
		sb.append("] ").append(message);
		return sb.toString();
	}
	
}
