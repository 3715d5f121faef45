/*
 * Adds exception profiling to the methods of classes that a pattern rule table selects. perform
 * passes the class through a DummyFilter and finds the pattern rule for the class name. It then
 * patches every qualifying method directly with one ASMException patcher and logs each method it
 * patches. No PatchExecutor is used.
 */
package aries.control.bci.pointcut;

import aries.base.log.Logger;
import aries.base.profile.ProfileException;
import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.rule.MethodFilter;
import aries.control.rule.PatternRuleTable;
import aries.control.rule.MethodFilter2;
import aries.control.bci.ASMException;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.filter.DummyFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

import java.util.List;

public class ExceptionPointCut implements IPointCut {

	/**
	 * Built once and reused for every class and method; it receives the ProfileException class
	 * name and the string profile.
	 */
	private final ASMException exceptionPatcher = new ASMException("_j5_je0_", ProfileException.class.getName(), "profile");

	private PatternRuleTable selectorTable = null;

	private PointCutFilter classFilter = new DummyFilter();

	public ExceptionPointCut() {
		refresh();
	}

	public void refresh() {
		// Each refresh swaps in a new PatternRuleTable instead of editing the old one.
		selectorTable = new PatternRuleTable();
		classFilter.refresh();
	}

	@Override
	public PointCutFilter filter() {
		return classFilter;
	}

	@Override
	public boolean isTarget(String className) {
		// Every class counts as a target; the real selection happens in perform through the filter
		// and findRule.
		return true;
	}

	@Override
	public boolean perform(ClassLoader loader, Class monitorClass, byte classFile[], ClassWrapper cw) {
		if (!filter().allow(cw)) {
			return false;
		}

		MethodFilter selector = selectorTable.findRule(cw.getClassName());
		if (selector == null) {
			return false;
		}

		return patchExceptionMethods(cw, selector);
	}

	private boolean patchExceptionMethods(ClassWrapper cw, MethodFilter selector) {
		boolean patched = false;

		// Every method of the class is checked; the cast is unchecked because methodWrappers is
		// used as a raw list.
		for (MethodWrapper wrapper : (List<MethodWrapper>) cw.methodWrappers) {
			if (MethodFilter2.isHookableByName(cw.getClassName(), wrapper) && ASMPointCutUtil.isMethodOk(wrapper, selector)) {
				// patched stays true once any method has qualified, so the result is true if at
				// least one method was patched.
				exceptionPatcher.patch(wrapper.method);
				patched = true;

				Logger.info("I001", "[BCI ExceptionPointCut] " + cw.getClassName() + "." + wrapper.getNameWithDescription(), (byte) 1);
			}
		}

		return patched;
	}
}
