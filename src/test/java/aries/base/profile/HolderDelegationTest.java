package aries.base.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The holders pass on in the delegate's argument order and stay neutral without a delegate. */
public class HolderDelegationTest {
	private final List<String> calls = new ArrayList<String>();

	@SuppressWarnings("unchecked")
	private <T> T recorder(Class<T> iface, final Object result) {
		return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class[] { iface }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				calls.add(m.getName() + Arrays.asList(args == null ? new Object[0] : args));
				return result;
			}
		});
	}

	@After
	public void clear() {
		ProfileService.set(null);
		ServiceNaming.set(null);
		ProfileMethod.set(null);
		ProfileSQL.set(null, null, null);
		ProfileMongoDB.set(null);
	}

	@Test
	public void returnCaptureIsReorderedAndRejectReturnsAreRenamed() {
		ProfileService.set(recorder(IProfileService.class, Boolean.TRUE));
		ProfileService.setGuidByReturn("C.m()", "g-1", 7);
		assertTrue(ProfileService.rboolean("ctx"));
		ServiceNaming.set(recorder(IServiceNaming.class, null));
		ServiceNaming.naming("C.n()", "name", 9);
		ServiceNaming.appendNaming(3, "C.a()");
		ProfileMethod.set(recorder(IProfileMethod.class, null));
		ProfileMethod.capture("C.r()", Integer.valueOf(5), 11);
		assertEquals(Arrays.asList("setGuidByReturn[7, C.m(), g-1]", "returnBoolean[ctx]", "naming[9, C.n(), name]",
				"appendNaming[C.a()]", "capture[11, C.r(), 5]"), calls);
	}

	@Test
	public void sqlCallsGoToTheirOwnDelegate() {
		IProfileSQLStatement stmt = recorder(IProfileSQLStatement.class, null);
		IProfileSQLParameter param = recorder(IProfileSQLParameter.class, null);
		ProfileSQL.set(stmt, param, null);
		ProfileSQL.set("ps", "p", 1, "v");
		ProfileSQL.set("ps", "p", "k", (Object) null);
		ProfileSQL.stmtOpen("ps", null);
		ProfileSQL.connectionOpen("c", null, null);
		assertEquals(Arrays.asList("set[ps, p, 1, v]", "set[ps, p, k, null]", "stmtOpen[ps, null]"), calls);
	}

	@Test
	public void withoutDelegateValuesPassThrough() {
		InputStream in = new ByteArrayInputStream(new byte[0]);
		assertSame(in, ProfileSocket.getInSocket(in, null));
		assertTrue(ProfileSQL.rsNext(true, "ps", "rs"));
		assertTrue(ProfileMongoDB.cursorHasNext(true, "c", "s"));
		assertFalse(ProfileService.reject("ctx"));
		assertNull(ProfileService.start(1, "s", "req", "res"));
		ProfileMongoDB.set(recorder(IProfileMongoDB.class, null));
		ProfileMongoDB.end("ctx");
		assertEquals(Arrays.asList("end[ctx, null]"), calls);
	}
}
