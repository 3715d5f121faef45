/*
 * Instruments the methods that several application servers call to deploy or prepare an
 * application, using the DEPLOY_WAR patch. refresh builds a fixed table that maps class names to
 * method names or full signatures. perform checks the DeployWarFilter, looks up the rule for the
 * exact class name, and passes the methods that the rule matches to the patch executor.
 */
package aries.control.bci.pointcut;

import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.rule.MethodFilter;
import aries.control.rule.RuleTable;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.DeployWarFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class DeployWarPointCut extends AbstractPointCut implements IPointCut {

	private PointCutFilter deployFilter;

	private PatchExecutor deployWarPatcher = new PatchExecutor(getClass().getSimpleName(), BCIFactory.create(BCI_TYPE.DEPLOY_WAR));

	public DeployWarPointCut() {
		// The filter must be assigned before refresh runs, because refresh calls
		// filter().refresh() and would throw NullPointerException on a null field.
		deployFilter = new DeployWarFilter();
		refresh();
	}

	@Override
	public void refresh() {
		// Each refresh replaces the table, so calling it again rebuilds the same rules instead of
		// adding them a second time.
		methodMatcher = new RuleTable();

		// These two entries carry full JVM descriptors and so pin two separate overloads, while
		// the name-only entries below, such as distribute and prepare, leave overload matching to
		// the selector.
		methodMatcher.addRule("org.apache.catalina.startup.HostConfig", "deployWAR(Ljava/lang/String;Ljava/io/File;Ljava/lang/String;)V");
		methodMatcher.addRule("org.apache.catalina.startup.HostConfig", "deployWAR(Lorg/apache/catalina/util/ContextName;Ljava/io/File;)V");
		methodMatcher.addRule("jeus.deploy.deployer.DeploymentAdministrator", "distribute");

		methodMatcher.addRule("weblogic.application.internal.BaseDeployment", "prepare");

		methodMatcher.addRule("com.ibm.ws.runtime.component.ApplicationMgrImpl",
				"initializeApplication(Ljava/lang/String;Ljava/lang/String;ZZ)Lcom/ibm/ws/runtime/component/DeployedApplicationImpl;");

		this.filter().refresh();
	}

	@Override
	public PointCutFilter filter() {
		return deployFilter;
	}

	@Override
	public boolean isTarget(String className) {
		// True only for class names that have an entry in the table; the match is exact, not by
		// pattern or superclass.
		return methodMatcher.getRule(className) != null;
	}

	@Override
	public boolean perform(ClassLoader loader, Class monitorClass, byte classFile[], ClassWrapper cw) {
		if (!filter().allow(cw)) {
			return false;
		}

		// A class with no entry in the table is rejected even when the filter allowed it.
		MethodFilter selector = methodMatcher.getRule(cw.getClassName());
		if (selector == null) {
			return false;
		}

		return patchDeployMethods(cw, selector);
	}

	private boolean patchDeployMethods(final ClassWrapper cw, final MethodFilter selector) {
		return deployWarPatcher.patch(cw, selector, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper mw, ClassWrapper cw, MethodFilter selector) {
				// Only the selector decides here; this pointcut applies no name-based hookability
				// check, unlike the other pointcuts.
				return ASMPointCutUtil.isMethodOk(mw, selector);
			}

			@Override
			public boolean patch(MethodWrapper mw, Patch patch, ClassWrapper cw) {
				return patch.patch(cw, mw);
			}
		});
	}

}
