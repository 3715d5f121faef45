/*
 * One resource (file) of a deploy event, with its text; a class file also carries its bytes.
 * MessageCodec encodes it.
 */
package aries.lang.record;

public class DeployResource {
	public long deployEventKey;
	public String resourceName;
	public String contents;
	public long lastModified;
	public byte type;
	public long size;
	public byte[] binaryResourceTypeOfClassOrNull;

	public DeployResource(long deployEventKey, String resourceName, String contents, long lastModified, byte type,
			long size) {
		this.deployEventKey = deployEventKey;
		this.resourceName = resourceName;
		this.contents = contents;
		this.lastModified = lastModified;
		this.type = type;
		this.size = size;
	}
}
