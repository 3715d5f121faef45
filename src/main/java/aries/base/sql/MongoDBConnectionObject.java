package aries.base.sql;

import aries.util.IntSet;

/** What is known of one MongoDB internal connection and the threads using it. */
public class MongoDBConnectionObject {
	public String dbName = "";
	public long dbSessionId = -1;
	public String className;
	public final IntSet threadKeys = new IntSet(7, 1f);
	public boolean enabled;
	public int internalConnectionHash;
	public long startTime;
}
