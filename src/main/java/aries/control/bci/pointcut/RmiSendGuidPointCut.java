/*
 * Instruments classes for the RMI_SEND_GUID patch type. A class is patched only when the filter
 * allows it, and the callback then accepts each method that the same filter does not ignore. No
 * rule table is used, so the choice of methods rests entirely on the filter.
 */
package aries.control.bci.pointcut;

import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.RmiSendGuidFilter;
import aries.control.rule.MethodFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class RmiSendGuidPointCut implements IPointCut {

	private PointCutFilter rmiFilter;
	private PatchExecutor patchExecutor;
	
	/**
	 * Builds the filter before refresh() runs, because refresh() only reloads that filter. Builds
	 * the executor before perform() can reach applyPatch().
	 */
	public RmiSendGuidPointCut() {
		rmiFilter = new RmiSendGuidFilter();
		patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.RMI_SEND_GUID);
		refresh();
	}
	
	@Override
	public void refresh() {
		rmiFilter.refresh();
	}
	
	@Override
	public PointCutFilter filter() {
		return rmiFilter;
	}

	@Override
	public boolean isTarget(String name) {
		// Accepts every class name, so the real class selection happens in perform() through the
		// filter.
		return true;
	}

	@Override
	public boolean perform(ClassLoader loader, Class classToPerfor,
			byte[] sourceCode, ClassWrapper classObj) {
		if(filter().allow(classObj) == false) {
			return false;
		}
		return applyPatch(classObj);
	}

	private boolean applyPatch(final ClassWrapper classObj) {
		// Passes null as the selector because this point cut has no configured method rules;
		// condition() ignores its selector argument.
		return patchExecutor.patch(classObj, null, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper mw, ClassWrapper classObj,
					MethodFilter selector) {
				return rmiFilter.ignore(mw) == false;
			}
	    	
			@Override
			public boolean patch(MethodWrapper mw, Patch patch, ClassWrapper classObj) {
				return patch.patch(classObj, mw);
			}
	    });
	}
}
