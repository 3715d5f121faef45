/*
 * Hooks CUBRID JDBC statement, prepared statement and result set classes. refresh rebuilds the
 * name sets from the profile config, optionally adds the driver's own classes, and merges
 * everything into allSqlNames. Both isTarget and perform accept only names in that merged set.
 * hookSqlClass then picks the hook by which category set holds the class.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.PointCutFilter;
import aries.control.bci.asm.util.BCISqlUtil;
import aries.control.bci.filter.DummyFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;

class CubridSQLPointCut extends AbstractProfileSqlPointCut {
    private PointCutFilter cubridFilter = new DummyFilter();

    CubridSQLPointCut() {
        refresh();
    }

    @Override
    public void refresh() {
        clearProfileSqlNames();
        loadProfileSqlNames();

        // The reserved driver classes are added before the merge so they also end up in
        // allSqlNames.
        if (ConfigCache.getBoolean("enable_reserved_sql_pointcut")) {
            registerReservedClasses();
        }
        mergeProfileSqlNames();
    }

    @Override
    public PointCutFilter filter() {
        return this.cubridFilter;
    }

    @Override
    public boolean isTarget(String name) {
        return allSqlNames.contains(name);
    }

    @Override
    public boolean perform(ClassLoader loader, Class clazz, byte[] source, ClassWrapper cw) {
        return this.filter().allow(cw) && allSqlNames.contains(cw.getClassName()) && this.hookSqlClass(cw);
    }

    private boolean hookSqlClass(ClassWrapper cw) {
        String desc;
        // Categories are tested in a fixed order: statement, then prepared statement, then result
        // set. A name present in several sets is hooked only by the first match.
        if (statementNames.contains(cw.getClassName())) {
            return BCISqlUtil.hookStatement(cw);
        }

        if (preparedStatementNames.contains(cw.getClassName())) {
            // The prepared statement hook is given the UStatement field sql_stmt. isSqlSource is
            // true when the superclass is itself a tracked SQL class.
            desc = "Lcubrid/jdbc/jci/UStatement;";
            String fieldName = "sql_stmt";
            boolean isSqlSource = allSqlNames.contains(cw.getSuperClassName());
            return BCISqlUtil.hookPreparedStatement(cw, desc, fieldName, isSqlSource);
        }

        if (resultSetNames.contains(cw.getClassName())) {
            return BCISqlUtil.hookResultSet(cw);
        }
        return false;
    }

    private void registerReservedClasses() {
        statementNames.put("cubrid.jdbc.driver.CUBRIDStatement");
        preparedStatementNames.put("cubrid.jdbc.driver.CUBRIDPreparedStatement");
        resultSetNames.put("cubrid.jdbc.driver.CUBRIDResultSet");
    }
}
