/*
 * One deployment the agent saw (an application deployed, or files of it changed): its key, when
 * it started and ended, the file or directory, and the kind of event. MessageCodec encodes it.
 */
package aries.lang.record;

public class DeployEvent {
	public long key;
	public long startTime;
	public long endTime;
	public String fileName;
	public long fileSize;
	public long fileLastModified;
	public byte deployEventType;

	public DeployEvent(long key, long startTime) {
		this.key = key;
		this.startTime = startTime;
	}

	public DeployEvent(long key, long startTime, long endTime, String fileName, long fileSize, long fileLastModified,
			byte deployEventType) {
		this(key, startTime);
		this.endTime = endTime;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileLastModified = fileLastModified;
		this.deployEventType = deployEventType;
	}
}
