/*
 * Instruments JDBC statement, prepared statement, callable statement and result-set classes whose
 * names are in the inherited SQL name sets. When enable_reserved_sql_pointcut is on, it also
 * instruments a fixed set of ghost and mock classes. refresh clears, reloads and merges the name
 * sets. perform requires membership in allSqlNames and then weaves a hook chosen by which specific
 * set holds the class name.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.PointCutFilter;
import aries.control.bci.PieceInCode;
import aries.control.bci.Weaver;
import aries.control.bci.asm.util.BCISqlUtil;
import aries.control.bci.filter.DummyFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;

class GhostSQLPointCut extends AbstractProfileSqlPointCut {

	private PointCutFilter dummyFilter = new DummyFilter();

	GhostSQLPointCut() {
		refresh();
	}

	public void refresh() {
		// The order matters: the ghost names must be registered before mergeProfileSqlNames so
		// they take part in the merge.
		this.clearProfileSqlNames();
		this.loadProfileSqlNames();

		if (ConfigCache.getBoolean("enable_reserved_sql_pointcut")) {
			registerGhostClasses();
		}

		this.mergeProfileSqlNames();
	}

	@Override
	public PointCutFilter filter() {
		return dummyFilter;
	}

	@Override
	public boolean isTarget(String className) {
		// The match is exact, only for names in allSqlNames; no pattern or superclass matching is
		// done.
		return allSqlNames.contains(className);
	}

	public boolean perform(ClassLoader loader, Class monitorClass, byte classFile[], ClassWrapper cw) {
		// Short-circuit order means weaving runs only after the filter and the membership check
		// both pass.
		return filter().allow(cw)
				&& allSqlNames.contains(cw.getClassName())
				&& weaveStatements(cw);
	}

	// each hook is tried only while no earlier hook has been woven
	private boolean weaveStatements(final ClassWrapper wrapper) {
		// Read inside out, the hooks are tried in the order statement, prepared statement,
		// callable statement, result set, and the outermost call's result is returned.
		return Weaver.weave(
				!Weaver.weave(
						!Weaver.weave(
								!Weaver.weave(statementNames.contains(wrapper.getClassName()), new PieceInCode() {
									public boolean patch() {
										return BCISqlUtil.hookStatement(wrapper);
									}
								}) && preparedStatementNames.contains(wrapper.getClassName()), new PieceInCode() {
							public boolean patch() {
								// The second argument is false only for
								// jdbc.GhostCallableStatement; the third is true when the
								// superclass is itself a known SQL class.
								return BCISqlUtil.hookPreparedStatement(wrapper, isNotGhostCallable(wrapper), allSqlNames.contains(wrapper.getSuperClassName()));
							}
						}) && callableStatementNames.contains(wrapper.getClassName()), new PieceInCode() {
					public boolean patch() {
						boolean hasSuperClass = allSqlNames.contains(wrapper.getSuperClassName());
						// The two flags are always opposite: a class whose superclass is known
						// gets false then true, and any other class gets true then false.
						return BCISqlUtil.hookCallableStatement(wrapper, !hasSuperClass, hasSuperClass);
					}
				}) && resultSetNames.contains(wrapper.getClassName()), new PieceInCode() {
			public boolean patch() {
				return BCISqlUtil.hookResultSet(wrapper);
			}
		});
	}

	private boolean isNotGhostCallable(ClassWrapper wrapper) {
		return !wrapper.getClassName().equals("jdbc.GhostCallableStatement");
	}

	private void registerGhostClasses() {
		statementNames.put("jdbc.GhostStatement");
		preparedStatementNames.put("jdbc.GhostPreparedStatement");
		callableStatementNames.put("jdbc.GhostCallableStatement");
		resultSetNames.put("jdbc.GhostResultSet");
		// PreparedStatementMock is registered without a package, so only a class with that bare
		// name matches.
		preparedStatementNames.put("PreparedStatementMock");
		callableStatementNames.put("test.CallableStatementMock");
		resultSetNames.put("test.ResultSetMock");
	}

}
