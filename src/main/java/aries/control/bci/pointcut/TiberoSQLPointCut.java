/*
 * Hooks one driver family's JDBC classes by statement kind. refresh clears the per-kind name sets,
 * reloads configured names, optionally adds built-in driver classes, and then merges everything.
 * The merge comes last so that the built-in names are included too. perform needs the filter and
 * the combined name set to accept the class. hookByStatementType then applies the hook for the
 * first kind whose set holds the class name.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.PointCutFilter;
import aries.control.bci.asm.util.BCISqlUtil;
import aries.control.bci.filter.DummyFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;

class TiberoSQLPointCut extends AbstractProfileSqlPointCut {
	private PointCutFilter tiberoFilter = new DummyFilter();

	TiberoSQLPointCut() {
		refresh();
	}

	public void refresh() {
		clearProfileSqlNames();
		loadProfileSqlNames();
		if (ConfigCache.getBoolean("enable_reserved_sql_pointcut")) {
			registerReservedDrivers();
		}
		// Must stay after registerReservedDrivers; if it ran earlier, the built-in names would be
		// left out of the merge.
		mergeProfileSqlNames();
	}

	public PointCutFilter filter() {
		return this.tiberoFilter;
	}

	public boolean isTarget(String className) {
		// Only names already merged into the combined set count as targets.
		return this.allSqlNames.contains(className);
	}

	public boolean perform(ClassLoader loader, Class previous, byte[] origin, ClassWrapper wrapper) {
		return (filter().allow(wrapper)) && (this.allSqlNames.contains(wrapper.getClassName()))
				&& (hookByStatementType(wrapper));
	}

	/**
	 * The sets are checked in a fixed order. A name in both the prepared and callable sets gets
	 * the prepared-statement hook, and a name in no set returns false.
	 */
	private boolean hookByStatementType(ClassWrapper wrapper) {
		if (this.statementNames.contains(wrapper.getClassName())) {
			return BCISqlUtil.hookStatement(wrapper);
		}
		if (this.preparedStatementNames.contains(wrapper.getClassName())) {
			// The second argument comes from isPlainPreparedStatement, so the two driver-package
			// base classes are hooked differently from the others.
			return BCISqlUtil.hookPreparedStatement(wrapper, isPlainPreparedStatement(wrapper),
					this.allSqlNames.contains(wrapper.getSuperClassName()));
		}
		if (this.callableStatementNames.contains(wrapper.getClassName())) {
			// As with the generic SQL point cut, an instrumented superclass clears the second flag
			// and sets the third.
			boolean isSuperInstrumented = this.allSqlNames.contains(wrapper.getSuperClassName());
			return BCISqlUtil.hookCallableStatement(wrapper, (!(isSuperInstrumented)), isSuperInstrumented);
		}
		if (this.resultSetNames.contains(wrapper.getClassName())) {
			return BCISqlUtil.hookResultSet(wrapper);
		}
		return false;
	}

	private boolean isPlainPreparedStatement(ClassWrapper wrapper) {
		// Returns false only for these two exact names; for example, TbPreparedStatementImpl gives
		// true.
		return (!(wrapper.getClassName().equals("com.tmax.tibero.jdbc.driver.TbPreparedStatement")))
				&& (!(wrapper.getClassName().equals("com.tmax.tibero.jdbc.driver.TbCallableStatement")));
	}

	/**
	 * Each kind is registered under two package names. The Impl prepared and callable classes are
	 * registered only under the driver package.
	 */
	private void registerReservedDrivers() {
		this.statementNames.put("com.tmax.tibero.jdbc.TbStatement");
		this.preparedStatementNames.put("com.tmax.tibero.jdbc.TbPreparedStatement");
		this.callableStatementNames.put("com.tmax.tibero.jdbc.TbCallableStatement");
		this.resultSetNames.put("com.tmax.tibero.jdbc.TbResultSetBase");

		this.statementNames.put("com.tmax.tibero.jdbc.driver.TbStatement");
		this.preparedStatementNames.put("com.tmax.tibero.jdbc.driver.TbPreparedStatement");
		this.callableStatementNames.put("com.tmax.tibero.jdbc.driver.TbCallableStatement");
		this.resultSetNames.put("com.tmax.tibero.jdbc.driver.TbResultSetBase");
		this.preparedStatementNames.put("com.tmax.tibero.jdbc.driver.TbPreparedStatementImpl");
		this.callableStatementNames.put("com.tmax.tibero.jdbc.driver.TbCallableStatementImpl");
	}
}
