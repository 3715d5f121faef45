/*
 * Checks three pieces of JDBC tracing. A key made by ConnectionKey.init is registered, so
 * ConnectionTrace answers the HASHCODE_SQL and CLASSNAME_SQL identity requests for the driver
 * connection, and it holds an entry under that hash until release. JdbcSqlParam keeps bound values
 * by index up to its capacity. JdbcParamTracer cuts a long bound object to the configured length.
 * The last test changes the shared ConfigCache and undoes the change in finally.
 */
package aries.base.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import aries.base.config.ConfigCache;
import aries.config.AgentConfigValueDef;
import aries.runtime.tracer.db.JdbcParamTracer;

/**
 * An instrumented driver answers nativeSQL's identity requests from its key, so the runtime
 * finds the same ConnectionObject from any wrapper of the connection.
 */
public class ConnectionTraceTest {

	@Test
	public void keyRegistersAnswersIdentityAndIsReleased() {
		Object driverConnection = new Object();
		Object key = ConnectionKey.init(null, false, driverConnection);
		// Passing an existing key back in returns that same key, so calling init again on one
		// connection makes no second key.
		assertSame(key, ConnectionKey.init(key, false, driverConnection));
		// The hash-code request answers with a decimal string, which is parsed to the int that
		// ConnectionTrace.get looks entries up by.
		int hash = Integer.parseInt(ConnectionTrace.getIdentity(ConnectionTrace.HASHCODE_SQL, driverConnection, key));
		ConnectionObject placeholder = (ConnectionObject) ConnectionTrace.get(hash);
		// An entry created from the key alone has no start time yet, so startTime stays 0.
		assertEquals(0, placeholder.startTime);
		assertEquals(Object.class.getName(), ConnectionTrace.getIdentity(ConnectionTrace.CLASSNAME_SQL, driverConnection, key));
		// isRequestSession tells the identity requests apart from ordinary SQL text, as the select
		// 1 case shows.
		assertTrue(ConnectionTrace.isRequestSession(ConnectionTrace.HASHCODE_SQL));
		assertFalse(ConnectionTrace.isRequestSession("select 1"));
		// After release the same hash no longer maps to an entry.
		ConnectionTrace.release(key);
		assertNull(ConnectionTrace.get(hash));
	}

	@Test
	public void boundParametersKeepTheirKeyAndStopAtMax() {
		JdbcSqlParam p = new JdbcSqlParam(2);
		p.put(1, "a", (byte) 1);
		p.put(2, "5", (byte) 2);
		// Binding index 1 again replaces its value in place instead of adding a third entry.
		p.put(1, "b", (byte) 1);
		// Index 3 is beyond the capacity of 2 given to the constructor, so it is dropped and the
		// length stays 2.
		p.put(3, "c", (byte) 1);
		assertEquals(2, p.getBoundParameter().length);
		// Each entry's key is its index as text, here "1".
		assertEquals("1", p.getBoundParameter()[0].key);
		assertEquals("b", p.getBoundParameter()[0].value);
		p.clear();
		assertEquals(0, p.getBoundParameter().length);
	}

	/** a long value bound through setObject is cut once, with its own length */
	@Test
	public void longObjectParameterIsCutOnce() {
		ConfigCache.setAgentConfigValueDef(AgentConfigValueDef.names);
		ConfigCache.put("sql_profile_bind_param_length", 3);
		try {
			JdbcSqlParam p = new JdbcSqlParam(1);
			// With a limit of 3, "abcdef" (6 chars) becomes its first 3 chars followed by
			// "...(6)", the original length, and it is expected to be cut just once on its way
			// into p.
			new JdbcParamTracer().set(null, p, 1, (Object) "abcdef");
			assertEquals("abc...(6)", p.getBoundParameter()[0].value);
		} finally {
			ConfigCache.remove("sql_profile_bind_param_length");
		}
	}
}
