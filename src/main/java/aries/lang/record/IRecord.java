/*
 * A record the agent sends to the data server: a short record type followed by its body.
 */
package aries.lang.record;

public interface IRecord {

	public byte[] toBytes();
}
