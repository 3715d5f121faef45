/*
 * Hooks JDBC driver classes whose names are in the configured SQL name sets. perform needs the
 * class to pass the filter and appear in the combined set. weaveStatements then tries the
 * statement, prepared statement, callable statement and result set hooks in that order. Because
 * the calls are joined with ||, evaluation stops at the first weave that returns true.
 */
package aries.control.bci.pointcut;

import aries.control.bci.PieceInCode;
import aries.control.bci.Weaver;
import aries.control.bci.asm.util.BCISqlUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;

class SqlPointCut extends AbstractSqlPointCut {
	SqlPointCut() {
		refresh();
	}

	public boolean isTarget(String className) {
		return (this.allSqlNames.contains(className));
	}

	public boolean perform(ClassLoader loader, Class previous, byte[] origin, final ClassWrapper wrapper) {
		// The all-names check repeats isTarget, because perform can be called without isTarget
		// having been called first.
		return (filter().allow(wrapper)) && (this.allSqlNames.contains(wrapper.getClassName())) && (weaveStatements(wrapper));
	}

	private boolean weaveStatements(final ClassWrapper wrapper) {
		return ((Weaver.weave(this.statementNames.contains(wrapper.getClassName()), new PieceInCode() {
			public boolean patch() {
				// The extra execute method is registered before hooking, so that the hook can see
				// it.
				registerExecuteMethod(wrapper);
				return BCISqlUtil.hookStatement(wrapper);
			}
		})) || (Weaver.weave(this.preparedStatementNames.contains(wrapper.getClassName()), new PieceInCode() {
			public boolean patch() {
				registerExecuteMethod(wrapper);
				// The second argument is always true here. The third is true when the superclass
				// is also a SQL target.
				return BCISqlUtil.hookPreparedStatement(wrapper, true,
						SqlPointCut.this.allSqlNames.contains(wrapper.getSuperClassName()));
			}
		})) || (Weaver.weave(this.callableStatementNames.contains(wrapper.getClassName()),
				new PieceInCode() {
					public boolean patch() {
						// If the superclass is already instrumented, the flags are flipped: the
						// second argument becomes false and the third true.
						boolean isSuperInstrumented = SqlPointCut.this.allSqlNames
								.contains(wrapper.getSuperClassName());
						return BCISqlUtil.hookCallableStatement(wrapper, (!(isSuperInstrumented)),
								isSuperInstrumented);
					}
				})) || (Weaver.weave(this.resultSetNames.contains(wrapper.getClassName()),
						new PieceInCode() {
							public boolean patch() {
								return BCISqlUtil.hookResultSet(wrapper);
							}
						})));
	}

	private void registerExecuteMethod(ClassWrapper wrapper) {
		// Only the two listed statement classes add executeQueryInternal to the execute set; every
		// other class returns without changing it.
		if ((!("com.microsoft.sqlserver.jdbc.SQLServerStatement".equals(wrapper.getClassName())))
				&& (!("com.microsoft.sqlserver.jdbc.SQLServerPreparedStatement"
						.equals(wrapper.getClassName()))))
			return;
		this.exec.put("executeQueryInternal");
	}
}
