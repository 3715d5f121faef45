/*
 * Instruments PostgreSQL and EDB JDBC driver classes through the inherited SQL name sets. refresh
 * reloads configured names, adds three driver variants' reserved classes when
 * enable_reserved_sql_pointcut is set, and then merges everything into allSqlNames. perform
 * requires the filter and list membership, then dispatches to the BCISqlUtil hook for the set
 * holding the class.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.PointCutFilter;
import aries.control.bci.asm.util.BCISqlUtil;
import aries.control.bci.filter.DummyFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;

class PostgreSQLPointCut extends AbstractProfileSqlPointCut {

	/**
	 * Registered as both a statement and a prepared statement, which is why patchStatementClasses
	 * singles it out.
	 */
	private static final String abstractJdbc2Statement = "org.postgresql.jdbc2.AbstractJdbc2Statement";
	private PointCutFilter defaultFilter = new DummyFilter();

	PostgreSQLPointCut() {
		refresh();
	}

	public void refresh() {
		clearProfileSqlNames();
		loadProfileSqlNames();

		if (ConfigCache.getBoolean("enable_reserved_sql_pointcut")) {
			// Covers org.postgresql.jdbc2, com.edb.jdbc2 and org.postgresql.jdbc class names.
			registerPgClasses();
		}

		mergeProfileSqlNames();
	}

	public PointCutFilter filter() {
		return defaultFilter;
	}

	public boolean isTarget(String className) {
		return allSqlNames.contains(className);
	}

	public boolean perform(ClassLoader loader, Class classBeingRedefined, byte[] classfileBuffer,
			ClassWrapper classWrapper) {

		return filter().allow(classWrapper) && allSqlNames.contains(classWrapper.getClassName()) && patchStatementClasses(classWrapper);
	}

	private boolean patchStatementClasses(ClassWrapper classWrapper) {
		if (statementNames.contains(classWrapper.getClassName())) {

			// The statement branch is tested first, so a class in both sets never reaches the
			// prepared-statement branch below. com.edb.jdbc2.AbstractJdbc2Statement is in both
			// sets but does not equal the constant, so it gets only this hook.
			boolean result = BCISqlUtil.hookStatement(classWrapper);

			// this class is both a statement and a prepared statement, so it gets both hooks
			if (abstractJdbc2Statement.equals(classWrapper.getClassName())) {
				return BCISqlUtil.hookPreparedStatement(classWrapper, null, null,
						allSqlNames.contains(classWrapper.getSuperClassName()));
			}
			return result;
		}
		if (preparedStatementNames.contains(classWrapper.getClassName())) {
			return BCISqlUtil.hookPreparedStatement(classWrapper, null, null,
					allSqlNames.contains(classWrapper.getSuperClassName()));
		}
		if (callableStatementNames.contains(classWrapper.getClassName())) {
			boolean reserved = allSqlNames.contains(classWrapper.getSuperClassName());
			// Same superclass rule as the prepared case: the two flags take opposite values from
			// reserved.
			return BCISqlUtil.hookCallableStatement(classWrapper, !reserved, reserved);
		}
		if (resultSetNames.contains(classWrapper.getClassName())) {
			return BCISqlUtil.hookResultSet(classWrapper);
		}

		// A listed class in none of the four sets returns false, whereas the Oracle pointcut
		// returns true here.
		return false;
	}

	private void registerPgClasses() {
		statementNames.put(abstractJdbc2Statement);
		preparedStatementNames.put(abstractJdbc2Statement);
		resultSetNames.put("org.postgresql.jdbc2.AbstractJdbc2ResultSet");

		statementNames.put("com.edb.jdbc2.AbstractJdbc2Statement");
		preparedStatementNames.put("com.edb.jdbc2.AbstractJdbc2Statement");
		resultSetNames.put("com.edb.jdbc2.AbstractJdbc2ResultSet");

		statementNames.put("org.postgresql.jdbc.PgStatement");
		preparedStatementNames.put("org.postgresql.jdbc.PgPreparedStatement");
		resultSetNames.put("org.postgresql.jdbc.PgResultSet");
	}

}
