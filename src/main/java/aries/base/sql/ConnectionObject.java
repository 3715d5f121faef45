package aries.base.sql;

import aries.util.IntSet;

/** What is known of one physical JDBC connection and the threads using it. */
public class ConnectionObject {
	public String dbName = "";
	public long dbSessionId = -1;
	public String className;
	public final IntSet threadKeys = new IntSet(7, 1f);
	/** kept in ConnectionTrace until the driver closes it (the driver is instrumented) */
	public boolean enabled;
	public int internalConnectionHash;
	public long startTime;

	public ConnectionObject() {
	}

	public ConnectionObject(boolean wasJava, int internalConnectionHash, long startTime) {
		this.enabled = wasJava;
		this.internalConnectionHash = internalConnectionHash;
		this.startTime = startTime;
	}
}
