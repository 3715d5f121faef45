/*
 * Decides whether a loaded class gets the DB_KIND patch, then applies it through one shared
 * PatchExecutor. perform returns false unless two config switches are on and the inherited filter
 * accepts the class. Classes under the DB2 driver package are judged by the interfaces they
 * implement. Every other class is judged by the selector from getSelector. Each path hands the
 * class to the executor with a callback that picks the methods and patches each one.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.IPointCut;
import aries.control.rule.MethodFilter;
import aries.control.rule.MethodFilter2;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.util.StringSet;

public class DBKindPointCut extends AbstractDBKindPointCut implements IPointCut {
	private static final String db2Prefix = "com.ibm.db2.jcc";

	/**
	 * One executor, built for the DB_KIND patch type and labelled with this class's simple name,
	 * serves both the DB2 path and the selector path.
	 */
	private PatchExecutor dbKindPatcher = new PatchExecutor(getClass().getSimpleName(), BCIFactory.create(BCI_TYPE.DB_KIND));

	public DBKindPointCut() {
		refresh();
	}

	public boolean perform(ClassLoader loader, Class monitorClass, byte classFile[], ClassWrapper cw) {
		// Both enable_sql_pointcut and topology_mode must be true; if either is false, no class is
		// patched here.
		if (!ConfigCache.getBoolean("enable_sql_pointcut") || !ConfigCache.getBoolean("topology_mode")) {
			return false;
		}
		if (!filter().allow(cw)) {
			return false;
		}

		// DB2 driver classes never reach getSelector, so a rule naming a DB2 class has no effect
		// unless the class also implements one of the interfaces listed below.
		if (cw.getClassName().startsWith(db2Prefix)) {
			return filterByInterfaces(cw);
		}

		MethodFilter selector = getSelector(cw);
		if (selector == null) {
			return false;
		}
		return patchSelectedMethods(cw, selector);
	}

	private boolean filterByInterfaces(ClassWrapper cw) {
		StringSet ifaces = StringSet.createStraingSet(cw.getInterfaceNames());
		// A class that implements no interfaces cannot match any statement type, so it is rejected
		// early.
		if (ifaces.size() == 0) {
			return false;
		}

		// Each of the four DB2 statement and result-set interfaces leads to the same statement
		// patching, as does an sqlj class that implements RTStatement; any other DB2 class returns
		// false.
		if (ifaces.contains("com.ibm.db2.jcc.DB2Statement") || ifaces.contains("com.ibm.db2.jcc.DB2PreparedStatement") || ifaces.contains("com.ibm.db2.jcc.DB2CallableStatement") || ifaces.contains("com.ibm.db2.jcc.DB2ResultSet")) {
			return patchStatementMethods(cw);
		} else if (cw.getClassName().startsWith("com.ibm.db2.jcc.sqlj") && ifaces.contains("sqlj.runtime.profile.RTStatement")) {
			return patchStatementMethods(cw);
		}

		return false;
	}

	/**
	 * A method is patched only if it passes both the name-based hookability check and the
	 * selector.
	 */
	private boolean patchSelectedMethods(final ClassWrapper cw, final MethodFilter selector) {
		return dbKindPatcher.patch(cw, selector, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper mw, ClassWrapper cw, MethodFilter selector) {
				return MethodFilter2.isHookableByName(cw.getClassName(), mw) && ASMPointCutUtil.isMethodOk(mw, selector);
			}

			@Override
			public boolean patch(MethodWrapper mw, Patch patch, ClassWrapper cw) {
				return patch.patch(cw, mw);
			}
		});
	}

	private boolean patchStatementMethods(final ClassWrapper cw) {
		// The selector is null here, so methods are chosen only by hookability and
		// isExecuteMethod. addStatementClass runs once for every matching method, which can be
		// several times for the same class.
		return dbKindPatcher.patch(cw, null, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper mw, ClassWrapper cw, MethodFilter selector) {
				if (MethodFilter2.isHookableByName(cw.getClassName(), mw)) {
					if (isExecuteMethod(mw.method.name)) {
						// DB kind code used for DB2 statements
						addStatementClass(cw.getClassName(), (byte) 23);
						return true;
					}
				}
				return false;
			}

			@Override
			public boolean patch(MethodWrapper mw, Patch patch, ClassWrapper cw) {
				return patch.patch(cw, mw);
			}
		});
	}
}
