package aries.base.sql;

/** The key a MongoDB internal connection keeps in its added field. */
public class MongoDBConnectionKey {
	private final int key;

	private MongoDBConnectionKey(int key) {
		this.key = key;
	}

	public static Object init(Object internalConnection) {
		return new MongoDBConnectionKey(System.identityHashCode(internalConnection));
	}

	public int getKey() {
		return key;
	}

	public int hashCode() {
		return key;
	}
}
