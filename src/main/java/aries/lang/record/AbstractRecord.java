/*
 * Base of the records: toBytes writes the short recordType and then the body from write, with
 * the time (RecordMarshaller). read takes a body back in the same field order, after the reader
 * has taken the type; withoutTime leaves the time out of both.
 */
package aries.lang.record;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractRecord implements IRecord {

	protected short recordType;

	public byte[] toBytes() {
		return RecordMarshaller.marshall(recordType, new RecordContentWriter() {
			public void writeToStream(OutputStream os, boolean skipTime) throws IOException {
				write(os, skipTime);
			}
		});
	}

	protected abstract void write(OutputStream out, boolean withoutTime) throws IOException;

	protected abstract IRecord read(InputStream in, boolean withoutTime);
}
