/*
 * Checks that LeakCheckObject reports itself through ProfileSQL's statement hook when finalized
 * without close, and stays silent when it was closed first. A dynamic proxy implements
 * IProfileSQLStatement, records only the addLeak arguments and returns null for every call.
 */
package aries.base.sql;

import static org.junit.Assert.assertEquals;

import aries.base.profile.IProfileSQLStatement;
import aries.base.profile.ProfileSQL;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** A JDBC object collected without close reports its leak object; a closed one does not. */
public class LeakCheckObjectTest {

	@After
	public void clear() {
		// ProfileSQL holds its hooks statically, so all three are reset after each test to keep
		// the recorder away from later tests.
		ProfileSQL.set(null, null, null);
	}

	@Test
	public void unclosedObjectIsReportedWhenCollected() throws Throwable {
		final List<Object> leaks = new ArrayList<Object>();
		ProfileSQL.set((IProfileSQLStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IProfileSQLStatement.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("addLeak")) {
							leaks.add(args[0]);
						}
						return null;
					}
				}), null, null);
		LeakCheckObject open = new LeakCheckObject((short) 1005);
		LeakCheckObject closed = new LeakCheckObject((short) 1005);
		// Closing before finalize is what suppresses the report; finalize is called directly so
		// the result does not depend on when the garbage collector runs.
		closed.close();
		open.finalize();
		closed.finalize();
		assertEquals(1, leaks.size());
		// Only the unclosed object appears, passed as the first argument of addLeak.
		assertEquals(open, leaks.get(0));
	}
}
