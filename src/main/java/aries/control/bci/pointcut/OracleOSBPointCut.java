/*
 * Instruments one Oracle Service Bus pipeline entry point. refresh registers a rule for
 * PipelineContextImpl.execute. isTarget passes every class, so the real selection happens in
 * perform, which looks the class name up in that rule table. For a class with a rule, the executor
 * patches each method that passes the hookability and isMethodOk checks, giving the patch only the
 * method.
 */
package aries.control.bci.pointcut;

import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.DummyFilter;
import aries.control.rule.MethodFilter;
import aries.control.rule.MethodFilter2;
import aries.control.rule.RuleTable;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class OracleOSBPointCut implements IPointCut {

	/**
	 * Maps class names to method selectors, and is rebuilt from scratch on each refresh.
	 */
	private RuleTable selectorRegistry = null;
	private PointCutFilter osbFilter = new DummyFilter();
	private PatchExecutor patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.ORACLE_ESB);

	public OracleOSBPointCut() {
		refresh();
	}

	public void refresh() {
		selectorRegistry = new RuleTable();
		// The only rule: this class and its execute method.
		selectorRegistry.addRule("com.bea.wli.sb.pipeline.PipelineContextImpl", "execute");
		osbFilter.refresh();
	}

	public PointCutFilter filter() {
		return osbFilter;
	}

	public boolean isTarget(String className) {
		// Every class passes here, and unlisted classes are turned away by the null selector in
		// perform.
		return true;
	}

	public boolean perform(ClassLoader loader, Class classBeingRedefined, byte[] classfileBuffer,
			ClassWrapper classWrapper) {

		if (!filter().allow(classWrapper)) {
			return false;
		}

		// A null result means the class has no rule and is left alone.
		MethodFilter selector = selectorRegistry.getRule(classWrapper.getClassName());
		return selector != null && patchPipeline(classWrapper, selector);
	}

	private boolean patchPipeline(ClassWrapper classWrapper, MethodFilter selector) {
		return patchExecutor.patch(classWrapper, selector, new PatchCallback() {
			public boolean condition(MethodWrapper methodWrapper, ClassWrapper classWrapper, MethodFilter methodFilter) {

				// Hookability here also consults osbFilter. isMethodOk then checks the method
				// against the selector.
				return MethodFilter2.isHookableMethod(osbFilter, classWrapper.getClassName(), methodWrapper)
						&& ASMPointCutUtil.isMethodOk(methodWrapper, methodFilter);
			}

			public boolean patch(MethodWrapper methodWrapper, Patch patch, ClassWrapper classWrapper) {
				// The patch receives only the method, not the class.
				return patch.patch(methodWrapper);
			}
		});

	}
}
