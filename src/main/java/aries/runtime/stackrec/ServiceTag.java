/*
 * Immutable tag holding a name, an id and a type, with a text form for logging.
 */
package aries.runtime.stackrec;

import aries.util.VarargsToString;

public class ServiceTag {

	public final String name;
	public final int id;
	public final int type;

	public ServiceTag(String name, int id, int type) {
		this.name = name;
		this.id = id;
		this.type = type;
	}

	/**
	 * Formats the three fields in declaration order.
	 */
	@Override
	public String toString() {
		return VarargsToString.toString(name, Integer.valueOf(id), Integer.valueOf(type));
	}
}
