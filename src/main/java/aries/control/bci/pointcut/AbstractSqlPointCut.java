/*
 * Rebuilds the inherited profiled-SQL class-name sets on each refresh and adds built-in names for
 * several drivers when the reserved-SQL switch is on. filter() returns a DummyFilter created with
 * the object, which refresh here does not refresh.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.PointCutFilter;
import aries.control.bci.filter.DummyFilter;

/**
 * プロファイリング対象SQLオブジェクトを選択するポイントカットの基底クラス。
 * プロファイリング対象SQLオブジェクト = プロファイリングフィルタ登録済みSQLオブジェクトを意味する。
 * SQLオブジェクトのクラス名の保持のみを行う。
 */
public abstract class AbstractSqlPointCut extends AbstractProfileSqlPointCut {

	protected PointCutFilter dummyFilter = new DummyFilter();

	/**
	 * {@inheritDoc}
	 */
	public void refresh() {
		// The order matters: clear, load configuration, add built-ins, then merge, so that
		// allSqlNames holds exactly this refresh's names. Merging any earlier would leave the
		// built-ins out of allSqlNames.
		clearProfileSqlNames();
		// 設定からSQLオブジェクトのクラス名を読み込む
		loadProfileSqlNames();

		// デフォルト値が設定されたSQL名追加
		if (ConfigCache.getBoolean("enable_reserved_sql_pointcut")) {
			// Built-in names go only into the four category sets and reach allSqlNames through the
			// merge that follows.
			addDerbyNames();
			addMysqlNames();
			addJtdsNames();
			addSybaseNames();
			addHsqldbNames();
			addH2Names();
		}

		mergeProfileSqlNames();
	}

	/**
	 * HypersonicSQL のSQL名をフィルタ登録済みとみなす。
	 */
	private void addHsqldbNames() {
		// org.hsqldb.jdbc系
		statementNames.put("org.hsqldb.jdbc.JDBCStatement");
		preparedStatementNames.put("org.hsqldb.jdbc.JDBCPreparedStatement");
		callableStatementNames.put("org.hsqldb.jdbc.JDBCCallableStatement");
		resultSetNames.put("org.hsqldb.jdbc.JDBCResultSet");
	}

	/**
	 * H2 Database Engine のSQL名をフィルタ登録済みとみなす。
	 */
	private void addH2Names() {
		// org.h2.jdbc 系
		statementNames.put("org.h2.jdbc.JdbcStatement");
		preparedStatementNames.put("org.h2.jdbc.JdbcPreparedStatement");
		callableStatementNames.put("org.h2.jdbc.JdbcCallableStatement");
		resultSetNames.put("org.h2.jdbc.JdbcResultSet");
	}

	/**
	 * {@inheritDoc}
	 */
	public PointCutFilter filter() {

		return dummyFilter;
	}

	/**
	 * derby関連のSQL名をフィルタ登録済みとみなす。
	 */
	private void addDerbyNames() {
		// org.apache.derby.impl.jdbc系
		statementNames.put("org.apache.derby.impl.jdbc.EmbedStatement");
		// No callable statement name is added for this group, so such classes reach
		// callableStatementNames and allSqlNames only through configuration.
		preparedStatementNames.put("org.apache.derby.impl.jdbc.EmbedPreparedStatement");
		resultSetNames.put("org.apache.derby.impl.jdbc.EmbedResultSet");
		// org.apache.derby.client.am系
		statementNames.put("org.apache.derby.client.am.Statement");
		preparedStatementNames.put("org.apache.derby.client.am.PreparedStatement");
		resultSetNames.put("org.apache.derby.client.am.ResultSet");
	}

	/**
	 * Mysql関連のSQL名をフィルタ登録済みとみなす。
	 */
	private void addMysqlNames() {
		// com.mysql.jdbc系
		statementNames.put("com.mysql.jdbc.Statement");
		// Statement and result set names are each put into their own category set, two of each
		// here.
		resultSetNames.put("com.mysql.jdbc.ResultSet");
		statementNames.put("com.mysql.jdbc.StatementImpl");
		preparedStatementNames.put("com.mysql.jdbc.PreparedStatement");
		resultSetNames.put("com.mysql.jdbc.ResultSetImpl");
	}

	/**
	 * Jtds、MSSQL Server関連のSQL名をフィルタ登録済みとみなす。
	 */
	private void addJtdsNames() {
		// net.sourceforge.jtds.jdbc系
		statementNames.put("net.sourceforge.jtds.jdbc.JtdsStatement");
		preparedStatementNames.put("net.sourceforge.jtds.jdbc.JtdsPreparedStatement");
		resultSetNames.put("net.sourceforge.jtds.jdbc.JtdsResultSet");
		// com.microsoft.sqlserver.jdbc系
		statementNames.put("com.microsoft.sqlserver.jdbc.SQLServerStatement");
		preparedStatementNames.put("com.microsoft.sqlserver.jdbc.SQLServerPreparedStatement");
		resultSetNames.put("com.microsoft.sqlserver.jdbc.SQLServerResultSet");
	}

    /**
     * Sybase関連のSQL名をフィルタ登録済みとみなす。
     */
	private void addSybaseNames() {
		// com.sybase.jdbc2.jdbc系
		statementNames.put("com.sybase.jdbc2.jdbc.SybStatement");
		preparedStatementNames.put("com.sybase.jdbc2.jdbc.SybPreparedStatement");
		callableStatementNames.put("com.sybase.jdbc2.jdbc.SybCallableStatement");
		resultSetNames.put("com.sybase.jdbc2.jdbc.SybResultSet");

		// com.sybase.jdbc3.jdbc系
		statementNames.put("com.sybase.jdbc3.jdbc.SybStatement");
		preparedStatementNames.put("com.sybase.jdbc3.jdbc.SybPreparedStatement");
		callableStatementNames.put("com.sybase.jdbc3.jdbc.SybCallableStatement");
		resultSetNames.put("com.sybase.jdbc3.jdbc.SybResultSet");
	}
}
