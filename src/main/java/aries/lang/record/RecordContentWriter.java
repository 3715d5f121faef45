/*
 * Writes a record body to a stream, optionally leaving out its time.
 */
package aries.lang.record;

import java.io.IOException;
import java.io.OutputStream;

public interface RecordContentWriter {

	public void writeToStream(OutputStream os, boolean skipTime) throws IOException;
	
}
