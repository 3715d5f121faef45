/*
 * Selects statement execution methods for instrumentation and ties each selected statement class
 * to a byte code recorded through ASMCommon.putDBCallType. refresh() replaces the inherited
 * methodMatcher with an empty rule table, fills it with built-in statement classes only when a
 * configuration switch is on, then refreshes the filter that filter() returns. Every class
 * registered through addStatementClass gets rules for the same four execute method names, keyed by
 * its class name, so the inherited getSelector(String) can find it by that name. isExecuteMethod
 * checks a method name against those same four names.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.bci.ASMCommon;
import aries.control.bci.filter.DummyFilter;
import aries.control.rule.RuleTable;

/**
 * SQL実行メソッドの選択基底クラス。
 * 選択されたクラス名には、DB種別の値が対応づけられる。
 */
abstract public class AbstractDBKindPointCut extends AbstractPointCut implements IPointCut {

	/**
	 * Returned by filter() and refreshed at the end of each refresh(), after the matcher has been
	 * rebuilt.
	 */
	protected PointCutFilter dummyFilter = new DummyFilter();

	/**
	 * These four names are used both when rules are registered and in isExecuteMethod, so changing
	 * one here changes what is registered and what is recognised together.
	 */
	private static final String EXECUTE_METHOD ="execute";
	private static final String EXECUTE_QUERY_METHOD ="executeQuery";
	private static final String EXECUTE_UPDATE_METHOD ="executeUpdate";
	private static final String EXECUTE_BATCH_METHOD ="executeBatch";

	/**
	 * {@inheritDoc}
	 */
	public void refresh() {
		// A fresh table on every refresh drops rules added earlier. With the switch off the
		// matcher stays empty, and AbstractPointCut then treats it as inactive and skips it in
		// getSelector.
		methodMatcher = new RuleTable();
		// 予約済みのStatementを登録
		if (ConfigCache.getBoolean("enable_reserved_sql_pointcut")) {
			addReservedStatements();
		}
		dummyFilter.refresh();
	}

	/**
	 * 予約済みのStatement追加
	 */
	private void addReservedStatements() {
		// オラクル系
		addStatementClass("oracle.jdbc.driver.OracleStatement", (byte) 22);
		// Every class in one group is given the same byte code, which addStatementClass stores
		// unchanged against the class name.
		addStatementClass("oracle.jdbc.driver.OraclePreparedStatement", (byte) 22);
		addStatementClass("oracle.jdbc.driver.OracleCallableStatement", (byte) 22);
		// MYSQL系
		addStatementClass("com.mysql.jdbc.Statement", (byte) 24);
		addStatementClass("com.mysql.jdbc.StatementImpl", (byte) 24);
		addStatementClass("com.mysql.jdbc.PreparedStatement", (byte) 24);
		// Derby系
		addStatementClass("org.apache.derby.impl.jdbc.EmbedStatement", (byte) 28);
		addStatementClass("org.apache.derby.impl.jdbc.EmbedPreparedStatement", (byte) 28);
		addStatementClass("org.apache.derby.client.am.Statement", (byte) 28);
		addStatementClass("org.apache.derby.client.am.PreparedStatement", (byte) 28);
		// ghost
		addStatementClass("jdbc.GhostStatement", (byte) 29);
		addStatementClass("jdbc.GhostPreparedStatement", (byte) 29);
		addStatementClass("jdbc.GhostCallableStatement", (byte) 29);
		// for test
		addStatementClass("PreparedStatementMock", (byte) 29);
		addStatementClass("test.CallableStatementMock", (byte) 29);
		// for Postgresql
		addStatementClass("org.postgresql.jdbc2.AbstractJdbc2Statement", (byte) 25);
		// for JTDS
		addStatementClass("net.sourceforge.jtds.jdbc.JtdsStatement", (byte) 27);
		addStatementClass("net.sourceforge.jtds.jdbc.JtdsPreparedStatement", (byte) 27);
		// for MS SQL Server
		addStatementClass("com.microsoft.sqlserver.jdbc.SQLServerStatement", (byte) 27);
		addStatementClass("com.microsoft.sqlserver.jdbc.SQLServerPreparedStatement", (byte) 27);
		// for CUBRID
		addStatementClass("cubrid.jdbc.driver.CUBRIDStatement", (byte) 26);
		addStatementClass("cubrid.jdbc.driver.CUBRIDPreparedStatement", (byte) 26);
		
		
		// for DB2
		addStatementClass("com.ibm.db2.jcc.a.lg", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.a.mg", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.b.qh", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.b.gd", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.b.rh", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.c.sh", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.c.gd", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.c.th", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.b.tk", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.b.uk", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.lm", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.bf", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.mm", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.ef", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.jf", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.jo", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.tm", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.ff", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.um", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.gn", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.hn", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.jf", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.io", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.jf", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.jo", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.oo", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.mf", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.po", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.io", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.jf", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.jo", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.ho", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.io", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.lf", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.am.CallableStatement", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.sqlj.g", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.sqlj.m", (byte) 23);
		// for common
		addStatementClass("com.ibm.db2.jcc.DB2Statement", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.DB2PreparedStatement", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.DB2CallableStatement", (byte) 23);
		addStatementClass("com.ibm.db2.jcc.DB2ResultSet", (byte) 23);
		// static
		addStatementClass("sqlj.runtime.profile.RTStatement", (byte) 23);
		addStatementClass("com.ibm.db2.jcc", (byte) 23);
	}

	/**
	 * {@inheritDoc}
	 */
	public PointCutFilter filter() {
		// Returns the filter created with the object; this class never swaps it for another
		// instance.
		return dummyFilter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isTarget(String dbkind) {
		// 常にtrue
		return true;
	}

	/**
	 * Adds one rule per execute name under the class name, so the rule that getSelector(classname)
	 * later returns covers those four method names. The byte code is then stored under the same
	 * class name. For example, addStatementClass("PreparedStatementMock", (byte) 29) adds four
	 * rules under that name and records 29 for it.
	 */
	void addStatementClass(String classname, byte dbtype) {
		methodMatcher.addRule(classname, EXECUTE_METHOD);
		methodMatcher.addRule(classname, EXECUTE_BATCH_METHOD);
		methodMatcher.addRule(classname, EXECUTE_QUERY_METHOD);
		methodMatcher.addRule(classname, EXECUTE_UPDATE_METHOD);
		// クラス名にDB種別を対応づける
		ASMCommon.putDBCallType(classname, dbtype);
	}

	/**
	 * Takes a bare method name without a descriptor. A null argument gives false, because equals
	 * is called on the constants and not on the argument.
	 */
	boolean isExecuteMethod(String method) {
		return EXECUTE_METHOD.equals(method) || EXECUTE_QUERY_METHOD.equals(method)
				|| EXECUTE_UPDATE_METHOD.equals(method) || EXECUTE_BATCH_METHOD.equals(method);
	}
}
