/*
 * Patches JDBC connection implementations so that construction, close() and nativeSQL(String) are
 * instrumented. perform rejects filtered and reserved classes and lets checkDb2Interface admit or
 * reject DB2 driver classes. It then patches counted connections that have a selector in
 * connectionCount. patchConnection only touches classes that declare nativeSQL(String), and
 * reaching that method also switches ConnectionTrace on. When anything changed and the agent runs
 * as a boot-class agent, BootClassPointCut is triggered.
 */
package aries.control.bci.pointcut;

import aries.base.log.Logger;
import aries.base.sql.ConnectionTrace;
import aries.control.IPointCut;
import aries.control.rule.MethodFilter;
import aries.control.rule.MethodFilter2;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.util.StringSet;
import aries.util.SystemProperty;

import java.util.List;

public class JDBCConnectionPointCut extends AbstractConnectionPointCut implements IPointCut {

	private static final String DB2_PACKAGE = "com.ibm.db2.jcc";
	private static final String DB2_CONNECTION_CLASS = "com.ibm.db2.jcc.DB2Connection";

	private final Patch constructPatch  = BCIFactory.create(BCI_TYPE.CONSTRUCT_JDBC);
	private final Patch closePatch      = BCIFactory.create(BCI_TYPE.CLOSE_JDBC);
	private final Patch nativeSqlPatch  = BCIFactory.create(BCI_TYPE.NATIVE_SQL);

	public JDBCConnectionPointCut() {
		refresh();
	}

	public boolean perform(ClassLoader loader, Class classBeingRedefined, byte[] classFileBuffer, ClassWrapper classWrapper)  {
		if(filter().allow(classWrapper)==false || isReservedConnection(classWrapper.getClassName()))
			return false;

		// This must run before the connectionCount lookup below, because a DB2 class implementing
		// DB2Connection is added to that table here, so the same call can then find its selector.
		if(checkDb2Interface(classWrapper)==false)
			return false;

		boolean modified = false;

		if(isCountedConnection(classWrapper.getClassName())) {
			MethodFilter selector = this.connectionCount.getRule(classWrapper.getClassName());
			if(selector!=null) {
				modified = patchConnection(classWrapper, selector);
			}
		} 

		// The trigger fires only after a successful patch, and only when the agent was loaded as a
		// boot-class agent.
		if(modified && SystemProperty.isBootClassAgent) {
			BootClassPointCut.trigger();
		}

		return modified;
	}


	/**
	 * Classes outside the DB2 package pass unchanged. A DB2 class with no interfaces is rejected.
	 * A DB2 class that lists DB2Connection among its interfaces is registered in connectionCount
	 * and passes. Any other DB2 class passes without registration.
	 */
	private boolean checkDb2Interface(ClassWrapper classWrapper) {
		if(!classWrapper.getClassName().startsWith(DB2_PACKAGE))
			return true;

		StringSet interfaceSet = StringSet.createStraingSet(classWrapper.getInterfaceNames());
		if(interfaceSet==null ||interfaceSet.isEmpty())
			return false;

		if(interfaceSet.contains(DB2_CONNECTION_CLASS))
			this.connectionCount.addRuleSpec(classWrapper.getClassName());
		return true;
	}


	private boolean patchConnection(ClassWrapper classWrapper, MethodFilter selector) {

		// only classes declaring nativeSQL(String) are patched as connections
		boolean isWrapper = false;
		// The first pass looks for nativeSQL with the exact descriptor (String)String; a class
		// lacking it is left unpatched even when the selector matches.
		for(MethodWrapper method : (List<MethodWrapper>) classWrapper.methodWrappers) {
			if("nativeSQL".equals(method.method.name) && "(Ljava/lang/String;)Ljava/lang/String;".equals(method.method.desc)) {
				isWrapper = true;
				break;
			}
		}
		if(isWrapper==false)
			return false;

		boolean modified = false;
		for(MethodWrapper method : (List<MethodWrapper>) classWrapper.methodWrappers) {

			// Methods that fail the size check or the selector are skipped before any name test.
			if((MethodFilter2.isMethodSizeOk(classWrapper,method)==false) || (ASMPointCutUtil.isMethodOk(method, selector)==false))
				continue;

			// Constructors, close()V and nativeSQL(String)String each get their own patch, and |=
			// keeps modified true once any one of them succeeds.
			if("<init>".equals(method.method.name)) {
				if(shouldPatchConstructor(classWrapper, method))
					modified |= constructPatch.patch(classWrapper, method);

			} else if("close".equals(method.method.name) && "()V".equals(method.method.desc)) {
				modified |= closePatch.patch(classWrapper, method);

			} else if("nativeSQL".equals(method.method.name) && "(Ljava/lang/String;)Ljava/lang/String;".equals(method.method.desc)) {
				modified |= nativeSqlPatch.patch(classWrapper, method);
				// This runs whenever the nativeSQL branch is reached, whether or not that patch
				// reported a change.
				ConnectionTrace.setEnabled(true);
			}
		}

		// Both log lines need a change, info-level logging and tracing enabled, which the
		// nativeSQL branch above switches on.
		if(modified && Logger.isInfo() && ConnectionTrace.enabled()) {
			Logger.info("I001", "INF " + classWrapper.getClassName() + " is a JDBC Connection");
			Logger.info("I001", "[BCI JDBCConnectionPointCut] " + classWrapper.getClassName() , (byte) 1);
		}

		return modified;
	}

	// Every constructor is patched except the no-arg constructor
	// of oracle.jdbc.driver.PhysicalConnection.
	private boolean shouldPatchConstructor(ClassWrapper classWrapper, MethodWrapper method) {
		return (classWrapper.getClassName().equals("oracle.jdbc.driver.PhysicalConnection")==false)
			|| (method.method.desc==null || !method.method.desc.equals("()V"));
	}
}
