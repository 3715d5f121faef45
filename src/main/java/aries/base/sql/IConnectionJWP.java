package aries.base.sql;

import java.sql.Connection;

/** A vendor connection wrapper built from runtime/wrap/ConnectionJWP. */
public interface IConnectionJWP extends Connection {
	void init(Connection connection, boolean traced, String name, Object leakMarker);
	Connection getOriginalConnection();
	void unwrapJWP();
}
