/*
 * Traces one file stream weakly. It keeps the file as text and records whether the stream reads;
 * String.valueOf turns a null file into "null".
 */
package aries.base.vm;

import java.io.InputStream;

public class TraceInfoFile extends TraceInfo<TraceInfoFile> {
	public final boolean isRead;
	private final String name;

	public TraceInfoFile(Object stream, Object file, String application) {
		super(stream, application);
		this.name = String.valueOf(file);
		this.isRead = stream instanceof InputStream;
	}

	public String getName() {
		return name;
	}

	/** the file stream, or null once it is collected */
	public Object getFile() {
		return inner.get();
	}

	public String getUsingApplicationName() {
		return application;
	}
}
