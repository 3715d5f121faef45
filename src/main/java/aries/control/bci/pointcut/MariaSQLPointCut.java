/*
 * Hooks MariaDB driver statement, prepared statement, callable statement and result-set classes
 * listed in inherited name sets. refresh clears and reloads the configured names, adds built-in
 * driver class names when enable_reserved_sql_pointcut is on, then merges everything. isTarget and
 * perform both test allSqlNames. perform also needs the filter to allow the class, after which
 * performHook picks a BCISqlUtil hook from the first set that contains the name.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.PointCutFilter;
import aries.control.bci.asm.util.BCISqlUtil;
import aries.control.bci.filter.DummyFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;

class MariaSQLPointCut extends AbstractProfileSqlPointCut {

	private PointCutFilter filter =  new DummyFilter();
	
	MariaSQLPointCut() {
		refresh();
	}
	
	@Override
	public void refresh() {
		// The order matters: clearing first drops names left from an earlier refresh, and merging
		// last lets the reserved names added just before take part.
		clearProfileSqlNames();
		loadProfileSqlNames();
		if(ConfigCache.getBoolean("enable_reserved_sql_pointcut"))
			registerTargetClasses();
		mergeProfileSqlNames();
	}

	@Override
	public PointCutFilter filter() {
		return filter;
	}

	@Override
	public boolean isTarget(String className) {
		return allSqlNames.contains(className);
	}
	
	@Override
	public boolean perform(ClassLoader loader, Class classBeingRedefined, byte[] classFileBuffer, ClassWrapper classWrapper) {
		return filter().allow(classWrapper) && allSqlNames.contains(classWrapper.getClassName()) && performHook(classWrapper);
	}
	
	private boolean performHook(ClassWrapper classWrapper) {
		// The sets are checked in the order statement, prepared, callable, result set, so a name
		// listed in several uses the first match, and a name in none returns false. For prepared
		// and callable statements the last argument tells whether the superclass is itself listed,
		// and callable statements pass its negation as the second argument.
		if(statementNames.contains(classWrapper.getClassName()))
			return BCISqlUtil.hookStatement(classWrapper);
		else if(preparedStatementNames.contains(classWrapper.getClassName())) 
			return BCISqlUtil.hookPreparedStatement(classWrapper,isGenericPreparedStatement(classWrapper),allSqlNames.contains(classWrapper.getSuperClassName()));
		else if(callableStatementNames.contains(classWrapper.getClassName())) 
			return BCISqlUtil.hookCallableStatement(classWrapper,allSqlNames.contains(classWrapper.getSuperClassName())==false,allSqlNames.contains(classWrapper.getSuperClassName()));
		else if(resultSetNames.contains(classWrapper.getClassName())) 
			return BCISqlUtil.hookResultSet(classWrapper);
		return false;
	}

	/**
	 * Returns false for the four concrete MariaDB prepared statement classes named here and true
	 * for any other class. For example, AbstractPrepareStatement yields true while
	 * MariaDbClientPreparedStatement yields false.
	 */
	private boolean isGenericPreparedStatement(ClassWrapper classWrapper) {
		return classWrapper.getClassName().equals("org.mariadb.jdbc.MariaDbClientPreparedStatement")==false
			&& classWrapper.getClassName().equals("org.mariadb.jdbc.MariaDbServerPreparedStatement")==false
			&& classWrapper.getClassName().equals("org.mariadb.jdbc.MariaDbPreparedStatementClient")==false
			&& classWrapper.getClassName().equals("org.mariadb.jdbc.MariaDbPreparedStatementServer")==false;
	}


	
	/**
	 * Names from several driver package layouts are registered together, and a name the loaded
	 * driver lacks simply never matches a class. This runs only from refresh, before the merge.
	 */
	private void registerTargetClasses() {
		this.statementNames.put("org.mariadb.jdbc.MySQLStatement");
		this.statementNames.put("org.mariadb.jdbc.MariaDbStatement");

		this.preparedStatementNames.put("org.mariadb.jdbc.MySQLPreparedStatement");
		this.preparedStatementNames.put("org.mariadb.jdbc.AbstractMariaDbPrepareStatement");
		this.preparedStatementNames.put("org.mariadb.jdbc.AbstractPrepareStatement");
		this.preparedStatementNames.put("org.mariadb.jdbc.MariaDbClientPreparedStatement");
		this.preparedStatementNames.put("org.mariadb.jdbc.MariaDbServerPreparedStatement");
		this.resultSetNames.put("org.mariadb.jdbc.internal.queryresults.resultset.MariaSelectResultSet");

		this.preparedStatementNames.put("org.mariadb.jdbc.BasePrepareStatement");
		this.preparedStatementNames.put("org.mariadb.jdbc.MariaDbPreparedStatementClient");
		this.preparedStatementNames.put("org.mariadb.jdbc.MariaDbPreparedStatementServer");
		this.resultSetNames.put("org.mariadb.jdbc.internal.com.read.resultset.SelectResultSet");
		

		this.callableStatementNames.put("org.mariadb.jdbc.MariaDbCallableStatement");	

		this.resultSetNames.put("org.mariadb.jdbc.MySQLResultSet");
		this.resultSetNames.put("org.mariadb.jdbc.MariaDbResultSet");
	}
}
