/*
 * Serializes a record as its short type code followed by the body from a RecordContentWriter,
 * always including the time. An IOException is logged and null is returned instead of bytes, so
 * callers must check for null.
 */
package aries.lang.record;

import aries.logger.CommonLogger;
import aries.util.TcpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RecordMarshaller {
	public static byte[] marshall(short recordType, RecordContentWriter rcw){
		ByteArrayOutputStream recordMarshall = null;
		try {
			recordMarshall = new ByteArrayOutputStream();
			TcpUtil.setshort(recordMarshall, recordType);
			rcw.writeToStream(recordMarshall, false);
			return recordMarshall.toByteArray();
		} catch (IOException e) {
			CommonLogger.error(e);
		}
		return null;
	}
}
