/*
 * Routes each class to an SQL point cut chosen by the package prefix of its name. The Oracle,
 * PostgreSQL, DB2, CUBRID, MariaDB and Tibero point cuts are tried in that order, each only when
 * its prefix matches. A vendor that patches nothing lets the class fall through to the ghost point
 * cut, if that one claims the name, and finally to the generic SqlPointCut. isTargetAll mirrors
 * this as a name-only pre-check. Both entry points return false at once when enable_sql_pointcut
 * is off.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;

public class JDBCPointCutDispatcher implements IPointCut {

	private static final String DB2_PACKAGE_PREFIX = "com.ibm.db2.jcc";
	private static final String ORACLE_PACKAGE_PREFIX = "oracle.jdbc.driver";
	private static final String POSTGRESQL_PACKAGE_PREFIX = "org.postgresql";
	private static final String CUBRID_PACKAGE_PREFIX = "cubrid.jdbc.";
	private static final String MARIADB_PACKAGE_PREFIX = "org.mariadb.";
	private static final String TIBERO_PACKAGE_PREFIX = "com.tmax.tibero.jdbc.";

	private IPointCut sqlPointCut = new SqlPointCut();
	private IPointCut oracleSqlPointCut  = new OracleSQLPointCut();
	private IPointCut postgreSqlPointCut = new PostgreSQLPointCut();
	private IPointCut db2SqlPointCut = new DB2SQLPointCut();
	private IPointCut cubridSqlPointCut = new CubridSQLPointCut();
	private IPointCut mariaSqlPointCut = new MariaSQLPointCut();
	private IPointCut tiberoSqlPointCut = new TiberoSQLPointCut();
	private IPointCut ghostSqlPointCut = new GhostSQLPointCut();


	@Override
	public boolean perform(ClassLoader loader, Class classBeingRedefined, byte[] classFileBuffer, ClassWrapper classWrapper) {

		if(ConfigCache.getBoolean("enable_sql_pointcut", true)==false)
			return false;

		// A class name can match at most one of these prefixes, since none is a prefix of another.
		// A false result from the matched vendor continues to the fallbacks below instead of
		// returning.
		if(startsWithPackage(classWrapper, ORACLE_PACKAGE_PREFIX) && oracleSqlPointCut.perform(loader, classBeingRedefined, classFileBuffer, classWrapper))
			return true;
		if(startsWithPackage(classWrapper, POSTGRESQL_PACKAGE_PREFIX) && postgreSqlPointCut.perform(loader, classBeingRedefined, classFileBuffer, classWrapper))
			return true;
		if(startsWithPackage(classWrapper, DB2_PACKAGE_PREFIX) && db2SqlPointCut.perform(loader, classBeingRedefined, classFileBuffer, classWrapper))
			return true;
		if(startsWithPackage(classWrapper, CUBRID_PACKAGE_PREFIX) && cubridSqlPointCut.perform(loader, classBeingRedefined, classFileBuffer, classWrapper))
			return true;
		if(startsWithPackage(classWrapper, MARIADB_PACKAGE_PREFIX) && mariaSqlPointCut.perform(loader, classBeingRedefined, classFileBuffer, classWrapper))
			return true;
		if(startsWithPackage(classWrapper, TIBERO_PACKAGE_PREFIX) && tiberoSqlPointCut.perform(loader, classBeingRedefined, classFileBuffer, classWrapper))
			return true;

		if(this.ghostSqlPointCut.isTarget(classWrapper.getClassName()))
			if(ghostSqlPointCut.perform(loader, classBeingRedefined, classFileBuffer, classWrapper))
				return true;

		// This is the last resort for every class not patched above, including classes outside any
		// driver package.
		return sqlPointCut.perform(loader,classBeingRedefined,classFileBuffer,classWrapper);
	}

	public void refresh() {}

	public PointCutFilter filter() {
		return null;
	}

	/**
	 * Always true, so this single-argument pre-check never excludes a class; isTargetAll holds the
	 * real name test.
	 */
	public boolean isTarget(String className) {
		return true;
	}

	public boolean isTargetAll(String className) {

		if(ConfigCache.getBoolean("enable_sql_pointcut", true)==false)
			return false;

		boolean isDbms = 
			 isTarget(className,ORACLE_PACKAGE_PREFIX)
		||   isTarget(className,POSTGRESQL_PACKAGE_PREFIX)
		||   isTarget(className,DB2_PACKAGE_PREFIX)
		||   isTarget(className,CUBRID_PACKAGE_PREFIX)
		||   isTarget(className,MARIADB_PACKAGE_PREFIX)
		||   isTarget(className,TIBERO_PACKAGE_PREFIX)
		;

		// With isDbms true, every vendor point cut is asked, not only the one whose prefix
		// matched, and any that claims the name makes the class a target. The ghost point cut is
		// not consulted here.
		if(isDbms && oracleSqlPointCut.isTarget(className)) return true;
		else if(isDbms && postgreSqlPointCut.isTarget(className)) return true;
		else if(isDbms && db2SqlPointCut.isTarget(className)) return true;
		else if(isDbms && cubridSqlPointCut.isTarget(className)) return true;
		else if(isDbms && mariaSqlPointCut.isTarget(className)) return true;
		else if(isDbms && tiberoSqlPointCut.isTarget(className)) return true;

		// Classes outside the vendor packages, and vendor classes that no vendor point cut claims,
		// are decided by the generic point cut.
		return sqlPointCut.isTarget(className);
	}

	public boolean isTarget(String className,String prefix) {
		return className.startsWith(prefix);
	}

	private boolean startsWithPackage(ClassWrapper classWrapper, String dbPackage) {
		return classWrapper.getClassName().startsWith(dbPackage);
	}
}
