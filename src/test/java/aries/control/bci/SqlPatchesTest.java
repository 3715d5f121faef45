/*
 * Applies the SQL patches directly to the nested sample classes: ASMSqlStatementExec on execute,
 * ASMSqlPreparedStatementSet on the setters and ASMSqlPreparedStatementOpen on the constructor. It
 * then loads each result in a child loader and records the ProfileSQL hook calls through dynamic
 * proxies. The first recorder writes each call as its method name followed by its argument list,
 * with the first argument shortened to its class name. The After method clears the ProfileSQL
 * hooks and Hooking.CONTEXT so no recorder carries over to later tests.
 */
package aries.control.bci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import aries.base.Hooking;
import aries.base.profile.IProfileSQLParameter;
import aries.base.profile.IProfileSQLStatement;
import aries.base.profile.ProfileSQL;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.ASMUtilTest;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * Statement.execute(String) is timed through ProfileSQL.start/end (also when
 * it throws), and setXxx(index, value) hands the bound value to ProfileSQL.set.
 */
public class SqlPatchesTest {

	/**
	 * Sample statement: execute throws for SQL starting with "bad", and each setter takes an index
	 * and a value of a different type.
	 */
	public static class Stmt {
		public boolean execute(String sql) {
			if (sql.startsWith("bad")) {
				throw new IllegalArgumentException(sql);
			}
			return true;
		}

		public void setLong(int index, long x) {
		}

		public void setString(int index, String x) {
		}

		public void setNull(int index, int sqlType) {
		}
	}

	/**
	 * The constructor has two exits, an early return when cached and the normal end, so the patch
	 * must reach both.
	 */
	public static class PreparedStmt {
		public PreparedStmt(String sql, boolean cached) {
			if (cached) {
				return;
			}
			sql.trim();
		}
	}

	/**
	 * Filled by the recorders in the order the hooks are called.
	 */
	private final List<String> calls = new ArrayList<String>();

	@After
	public void clear() {
		ProfileSQL.set(null, null, null);
		Hooking.CONTEXT.remove();
	}

	@Test
	public void executeAndSettersReachTheProfileSqlHolder() throws Exception {
		InvocationHandler recorder = new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				// Copies the arguments so the first can be replaced without touching the array the
				// proxy was given.
				List<Object> shown = new ArrayList<Object>(Arrays.asList(args));
				String first = shown.get(0).getClass().getName();
				// Keeps the text after the last '$', so the nested class prints as Stmt; a name
				// with no '$' stays whole because lastIndexOf returns -1.
				shown.set(0, first.substring(first.lastIndexOf('$') + 1));
				calls.add(m.getName() + shown);
				// start returns "tag"; the other hooks are void.
				return "start".equals(m.getName()) ? "tag" : null;
			}
		};
		ProfileSQL.set((IProfileSQLStatement) proxy(IProfileSQLStatement.class, recorder),
				(IProfileSQLParameter) proxy(IProfileSQLParameter.class, recorder), null);

		Hooking.CONTEXT.set(getClass().getClassLoader());
		ClassWrapper cw = ASMUtil.parse(ASMUtilTest.read(Stmt.class));
		// Routes execute to ProfileSQL's start and end methods.
		Patch exec = new ASMSqlStatementExec("stmt", ProfileSQL.class.getName(), "start", "end");
		Patch set = new ASMSqlPreparedStatementSet(ProfileSQL.class.getName(), true, "_j5_jf_param_");
		// Methods are picked by name: execute goes to the exec patch, set* methods go to the
		// setter patch, and the constructor is left alone.
		for (MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
			if (mw.method.name.equals("execute")) {
				exec.patch(mw);
			} else if (mw.method.name.startsWith("set")) {
				set.patch(cw, mw);
			}
		}
		Object stmt = ASMUtilTest.define(Stmt.class.getName(), ASMUtil.toBytes(cw), getClass().getClassLoader())
				.newInstance();

		// A normal return keeps execute's result of true.
		assertEquals(Boolean.TRUE, invoke(stmt, "execute", "select 1"));
		try {
			invoke(stmt, "execute", "bad sql");
			fail();
		} catch (InvocationTargetException e) {
			assertEquals("bad sql", e.getCause().getMessage());
		}
		invoke(stmt, "setLong", 1, 42L);
		invoke(stmt, "setString", 2, "x");
		invoke(stmt, "setNull", 3, 12);

		// end's first argument is the "tag" returned by start; being a String with no '$' in its
		// class name, it prints as java.lang.String. It is followed by null or by the exception.
		// Each setter passes the statement, null, the index and the value, and setNull gives a
		// null value.
		assertEquals("[start[Stmt, 7, select 1], end[java.lang.String, null], "
				+ "start[Stmt, 7, bad sql], end[java.lang.String, java.lang.IllegalArgumentException: bad sql], "
				+ "set[Stmt, null, 1, 42], set[Stmt, null, 2, x], set[Stmt, null, 3, null]]", calls.toString());
	}

	/** the statement's constructor hands its SQL to ProfileSQL.prepare on each of its returns */
	@Test
	public void prepareIsCalledOnEveryReturnOfTheConstructor() throws Exception {
		ProfileSQL.set((IProfileSQLStatement) proxy(IProfileSQLStatement.class, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				// The expected list shows the third argument of prepare to be the SQL text.
				calls.add(m.getName() + " " + args[2]);
				return null;
			}
		}), null, null);

		Hooking.CONTEXT.set(getClass().getClassLoader());
		ClassWrapper cw = ASMUtil.parse(ASMUtilTest.read(PreparedStmt.class));
		Patch open = new ASMSqlPreparedStatementOpen(ProfileSQL.class.getName(), "prepare", true, "_j5_jf_param_", null, null);
		for (MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
			if (mw.method.name.equals("<init>")) {
				open.patch(cw, mw);
			}
		}
		Class c = ASMUtilTest.define(PreparedStmt.class.getName(), ASMUtil.toBytes(cw), getClass().getClassLoader());
		// cached=true leaves the constructor through its early return and cached=false runs it to
		// the end; prepare must be called on both paths.
		c.getConstructor(String.class, boolean.class).newInstance("select 1", true);
		c.getConstructor(String.class, boolean.class).newInstance("select 2", false);

		assertEquals("[prepare select 1, prepare select 2]", calls.toString());
	}

	/**
	 * Each proxy is defined in its interface's own loader.
	 */
	private static Object proxy(Class<?> type, InvocationHandler h) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, h);
	}

	/**
	 * Takes the first public method with the given name, so names must be unique in the sample
	 * class; reflection unboxes the boxed arguments.
	 */
	private static Object invoke(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
