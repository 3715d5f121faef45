/*
 * Hooks IBM DB2 JDBC classes, matched either by an implemented DB2 interface or by a configured
 * name. isTarget accepts every name. perform applies the filter, and hookDb2Sql reads the class's
 * interfaces and checks categories in a fixed order. When a class matches, hookDb2Sql adds it to
 * that category's name set and calls the matching BCISqlUtil hook.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.PointCutFilter;
import aries.control.bci.asm.util.BCISqlUtil;
import aries.control.bci.filter.DummyFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.util.StringSet;

import java.util.List;

class DB2SQLPointCut extends AbstractProfileSqlPointCut {
	private PointCutFilter db2Filter = new DummyFilter();

    DB2SQLPointCut(){
		refresh();
	}

	@Override
	public void refresh() {
        // No driver classes are registered here. Reserved DB2 classes are recognized through their
        // interfaces in isReservedInterface.
        clearProfileSqlNames();
        loadProfileSqlNames();
        mergeProfileSqlNames();
    }

    @Override
    public PointCutFilter filter() {
        return db2Filter;
    }

	@Override
	public boolean isTarget(String name) {
		return true;
	}

	@Override
	public boolean perform(ClassLoader loader, Class clazz, byte[] source, ClassWrapper cw) {
		if (!this.filter().allow(cw)) {
			return false;
		}
		return this.hookDb2Sql(cw);
	}

	private boolean hookDb2Sql(ClassWrapper cw) {
		StringSet interfaces = StringSet.createStraingSet(cw.getInterfaceNames());
		// A class that implements no interfaces is never hooked, even if its name is configured.
		if (interfaces.isEmpty()) {
			return false;
		}

		String desc;
		// Statement is checked before the prepared, callable and result set categories. Storing
		// the name lets the same class match by name later.
		if (this.isReservedInterface(interfaces, "com.ibm.db2.jcc.DB2Statement") || statementNames.contains(cw.getClassName())) {
			statementNames.put(cw.getClassName());
			return BCISqlUtil.hookStatement(cw);
		}
		// Because && binds tighter than ||, both alternatives require the com.ibm.db2.jcc.sqlj
		// prefix. SQLJ classes read the SQL through the EntryInfo field m_sql.
		if (cw.getClassName().startsWith("com.ibm.db2.jcc.sqlj") && this.isReservedInterface(interfaces, "sqlj.runtime.profile.RTStatement")
				|| cw.getClassName().startsWith("com.ibm.db2.jcc.sqlj") && preparedStatementNames.contains(cw.getClassName())) {
			preparedStatementNames.put(cw.getClassName());
			desc = "Lcom/ibm/db2/jcc/sqlj/EntryInfo;";
			String fieldName = "m_sql";
			boolean isSqlSource = this.allSqlNames.contains(cw.getSuperClassName());
			return BCISqlUtil.hookPreparedStatement(cw, desc, fieldName, isSqlSource);
		}
		if (this.isReservedInterface(interfaces, "com.ibm.db2.jcc.DB2PreparedStatement") || preparedStatementNames.contains(cw.getClassName())) {
			preparedStatementNames.put(cw.getClassName());
			boolean isSqlSource = this.allSqlNames.contains(cw.getSuperClassName());
			// Non-SQLJ prepared statements pass no field descriptor or field name.
			return BCISqlUtil.hookPreparedStatement(cw, null, null, isSqlSource);

		}
		if (this.isReservedInterface(interfaces, "com.ibm.db2.jcc.DB2CallableStatement") || callableStatementNames.contains(cw.getClassName())) {
			callableStatementNames.put(cw.getClassName());
			// Callable statements use the hook overload that takes executeFree.
			boolean executeFree = this.isExecuteFreePreparedStatement(cw);
			boolean isSqlSource = this.allSqlNames.contains(cw.getSuperClassName());
			return BCISqlUtil.hookPreparedStatement(cw, executeFree, isSqlSource);
		}
		if (this.isReservedInterface(interfaces, "com.ibm.db2.jcc.DB2ResultSet") || resultSetNames.contains(cw.getClassName())) {
			resultSetNames.put(cw.getClassName());
			return BCISqlUtil.hookResultSet(cw);
		}
		return false;
	}

    private boolean isExecuteFreePreparedStatement(ClassWrapper cw) {
        // Returns false as soon as any method's name and descriptor start with execute. For
        // example, a class declaring only setters returns true, unless it is
        // com.ibm.db2.jcc.DB2CallableStatement itself.
        for (MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
            if (mw.getNameWithDescription().startsWith("execute")) {
                return false;
            }
        }
        return !cw.getClassName().equals("com.ibm.db2.jcc.DB2CallableStatement");
    }

	private boolean isReservedInterface(StringSet interfaces, String interfaceName) {
		// With reserved pointcuts disabled, DB2 classes match only by their configured names.
		if (!ConfigCache.getBoolean("enable_reserved_sql_pointcut")) {
			return false;
		}
		return interfaces.contains(interfaceName);
	}
}
