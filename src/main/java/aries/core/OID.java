/*
 * An object id as it is printed in record dumps.
 */
package aries.core;

public class OID {
	private final int oid;

	public OID(int oid) {
		this.oid = oid;
	}

	public String toString() {
		return String.valueOf(oid);
	}
}
