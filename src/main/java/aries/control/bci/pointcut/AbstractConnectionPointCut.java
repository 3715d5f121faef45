/*
 * Keeps the pointcut rules for connection handling: one rule table for methods that obtain a
 * connection, one for closing, one for classes whose connections are counted, and a set of
 * reserved connection class names. refresh() rebuilds the three tables from configuration, appends
 * built-in entries when a switch is on, and then refreshes the connection filter, which was given
 * this object when it was built. Until refresh() first runs the tables are null, so the getters
 * return null and isCountedConnection returns false.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.bci.filter.ConnectionFilter;
import aries.control.rule.RuleTable;
import aries.util.StringSet;

/**
 * 接続系APIに関するポイントカットの基底クラス
 */
public abstract class AbstractConnectionPointCut implements IPointCut {

	/**
	 * 接続取得ポイントカットルールテーブル
	 */
	RuleTable connectionGet = null;

	/**
	 * 接続close系のポイントカットルールテーブル
	 */
	RuleTable connectionClose= null;

	/**
	 * 同一DB接続数カウント系のポイントカットルールテーブル
	 */
	RuleTable connectionCount= null;

	/**
	 * 予約済みのコネクションクラス
	 */
	private StringSet reservedConnections = new StringSet(13, 1.0F);

	/**
	 * コネクションクラスのフィルター
	 */
	protected PointCutFilter connectionFilter = new ConnectionFilter(this);



	/**
	 * Each call creates new tables from the configured names and drops the entries of any earlier
	 * refresh. The built-in entries are added after the tables are recreated, because entries
	 * added before would go into tables that are about to be replaced. The filter is refreshed
	 * last, once every table is set.
	 */
	public void refresh() {
		connectionGet = RuleTable.createFromNames(ConfigCache.getValues("db_connection_get"));
		connectionClose = RuleTable.createFromNames(ConfigCache.getValues("db_connection_close"));
		connectionCount = RuleTable.createFromNames(ConfigCache.getValues("db_connection_count"));
		// With the switch off, the tables hold only configured names and the reserved set gains
		// nothing.
		if (ConfigCache.getBoolean("enable_reserved_connection_pointcut")) {
			addConnectionCountClasses();
			addConnectDrivers();
			addReservedConnections();
		}
		connectionFilter.refresh();
	}

	/**
	 * {@inheritDoc}
	 */
	public PointCutFilter filter() {
		// Always the instance created at construction; refresh() refreshes it in place and never
		// replaces it.
		return connectionFilter;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isTarget(String dbkind) {
		// 常にtrue
		return true;
	}

	/**
	 * 接続数カウント対象とするクラス群を登録する。
	 */
	private void addConnectionCountClasses() {
		// 標準系
		connectionCount.addRuleSpec("oracle.jdbc.driver.OracleConnection");
		// Each entry is a fully qualified class name with no method part, and isCountedConnection
		// looks a connection class name up among these keys.
		connectionCount.addRuleSpec("oracle.jdbc.driver.PhysicalConnection");
		connectionCount.addRuleSpec("org.gjt.mm.mysql.Connection");
		connectionCount.addRuleSpec("com.mysql.jdbc.Connection");
		connectionCount.addRuleSpec("com.mysql.jdbc.ConnectionImpl");
		connectionCount.addRuleSpec("COM.ibm.db2.jdbc.app.DB2Connection");
		connectionCount.addRuleSpec("COM.ibm.db2.jdbc.net.DB2Connection");
		connectionCount.addRuleSpec("COM.ibm.db2os390.sqlj.jdbc.DB2SQLJConnection");
		connectionCount.addRuleSpec("com.microsoft.jdbc.base.BaseConnection");
		connectionCount.addRuleSpec("com.sybase.jdbc.SybConnection");
		connectionCount.addRuleSpec("com.sybase.jdbc2.jdbc.SybConnection");
		connectionCount.addRuleSpec("com.sybase.jdbc3.jdbc.SybConnection");
		connectionCount.addRuleSpec("com.ibm.as400.access.AS400JDBCConnection");
		connectionCount.addRuleSpec("com.ibm.websphere.jdbc.base.BaseConnection");
		connectionCount.addRuleSpec("com.merant.sequelink.jdbc.SequeLinkConnection");
		connectionCount.addRuleSpec("com.ddtek.jdbc.slbase.BaseConnection");
		connectionCount.addRuleSpec("net.sourceforge.jtds.jdbc.ConnectionJDBC2");
		connectionCount.addRuleSpec("sun.jdbc.odbc.JdbcOdbcConnection");
		connectionCount.addRuleSpec("com.ddtek.jdbc.base.BaseConnection");
		connectionCount.addRuleSpec("com.ascential.rti.jdbc.base.BaseConnection");
		connectionCount.addRuleSpec("org.postgresql.jdbc2.AbstractJdbc2Connection");
		connectionCount.addRuleSpec("org.postgresql.jdbc2.Connection");
		connectionCount.addRuleSpec("postgresql.jdbc2.Connection");
		connectionCount.addRuleSpec("org.postgresql.jdbc.PgConnection");
		connectionCount.addRuleSpec("com.edb.jdbc2.AbstractJdbc2Connection");
		connectionCount.addRuleSpec("macromedia.jdbc.base.BaseConnection");
		connectionCount.addRuleSpec("unisql.jdbc.driver.UniSQLConnection");
		// DB2
		connectionCount.addRuleSpec("com.ibm.db2.jcc.a.l");
		connectionCount.addRuleSpec("com.ibm.db2.jcc.b.v");
		connectionCount.addRuleSpec("com.ibm.db2.jcc.b.o");
		connectionCount.addRuleSpec("com.ibm.db2.jcc.a.v");
		connectionCount.addRuleSpec("com.ibm.db2.jcc.b.bb");
		connectionCount.addRuleSpec("com.ibm.db2.jcc.c.bb");
		connectionCount.addRuleSpec("com.ibm.db2.jcc.b.eb");
		connectionCount.addRuleSpec("com.ibm.db2.jcc.am.jb");
		connectionCount.addRuleSpec("com.ibm.db2.jcc.am.Connection");
		connectionCount.addRuleSpec("com.ibm.db2.jcc.am.jb");
		// for SqlServer
		connectionCount.addRuleSpec("com.microsoft.sqlserver.jdbc.SQLServerConnection");
		// for Derby
		connectionCount.addRuleSpec("org.apache.derby.client.am.Connection");
		connectionCount.addRuleSpec("org.apache.derby.impl.jdbc.Connection");
		connectionCount.addRuleSpec("org.apache.derby.impl.jdbc.EmbedConnection");
		// for Ghost
		connectionCount.addRuleSpec("jdbc.GhostConnection");
		// for HypersonicSQL
		connectionCount.addRuleSpec("org.hsqldb.jdbc.JDBCConnection");
		connectionCount.addRuleSpec("org.h2.jdbc.JdbcConnection");
		// for MariaDB
		connectionCount.addRuleSpec("org.mariadb.jdbc.MariaDbConnection");
		// for Informix
		connectionCount.addRuleSpec("com.informix.jdbc.IfxSqliConnect");
	}

	/**
	 * Each getter returns the table from the latest refresh, or null before the first one.
	 */
	public RuleTable getConnectionGet() {
		return connectionGet;
	}

	public RuleTable getConnectionClose() {
		return connectionClose;
	}

	public RuleTable getConnectionCount() {
		return connectionCount;
	}

	/**
	 * DB接続を取得するAPI群を登録する。
	 */
	private void addConnectDrivers() {
		// Each spec names a driver class and the method connect, separated by a space, whereas the
		// count entries above give a class name alone.
		connectionGet.addRuleSpec("org.apache.derby.jdbc.AutoloadedDriver connect");
		connectionGet.addRuleSpec("jdbc.GhostDriver connect");
	}

	/**
	 * 予約済みのコネクションクラスを登録する。
	 */
	private void addReservedConnections() {
		// refresh never clears this set, so names added here stay across later refreshes.
		reservedConnections.put("oracle.jdbc.driver.ClosedConnection");
	}

	/**
	 * 指定されたコネクションが接続数のカウント対象かどうか。
	 * @param conclass コネクションクラス
	 * @return 接続数のカウント対象であればtrue
	 */
	boolean isCountedConnection(String conclass) {
		// Both null checks are needed. A null class name returns false, and so does any name asked
		// about before refresh has built the count table, such as a call made right after
		// construction.
		return conclass != null && connectionCount != null && connectionCount.containsKey(conclass);
	}

	/**
	 * 指定されたコネクションが予約済みかどうか
	 * @param conclass コネクションクラス
	 * @return 予約済みであればtrue
	 */
	boolean isReservedConnection(String conclass) {
		// The set is created with the object and never reassigned, so only the argument needs a
		// null check.
		return conclass != null && reservedConnections.contains(conclass);
	}

}
