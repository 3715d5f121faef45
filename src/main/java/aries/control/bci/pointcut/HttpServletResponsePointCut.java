/*
 * Patches sendError methods on the classes that HttpServletResponseFilter accepts, using the
 * HTTP_SERVLET_RESPONSE patch. Every allowed class uses the same single MethodFilter. The callback
 * adds a name-based hookability check before the selector match.
 */
package aries.control.bci.pointcut;

import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.rule.MethodFilter;
import aries.control.rule.MethodFilter2;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.HttpServletResponseFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class HttpServletResponsePointCut implements IPointCut {

	private PointCutFilter servletFilter = new HttpServletResponseFilter();

	/**
	 * This one instance is kept for the object's lifetime; refresh adds rules to it but never
	 * replaces it.
	 */
	private MethodFilter errorMethods = new MethodFilter();

	private PatchExecutor servletPatcher = new PatchExecutor(getClass().getSimpleName(), BCIFactory.create(BCI_TYPE.HTTP_SERVLET_RESPONSE));

	public HttpServletResponsePointCut() {
		refresh();
	}

	@Override
	public void refresh() {
		servletFilter.refresh();
		// Adds to the existing MethodFilter rather than a new one, so the rules from earlier
		// refresh calls remain.
		errorMethods.addRule("sendError");
	}

	@Override
	public PointCutFilter filter() {
		return servletFilter;
	}

	@Override
	public boolean isTarget(String className) {
		// Every class counts as a target; the filter in perform decides which classes are patched.
		return true;
	}

	@Override
	public boolean perform(ClassLoader loader, Class monitorClass, byte classFile[], ClassWrapper cw) {
		if (filter().allow(cw)) {
			// There is no per-class rule lookup; every allowed class is patched with the same
			// sendError selector.
			return patchErrorMethods(cw, errorMethods);
		}
		return false;
	}

	private boolean patchErrorMethods(ClassWrapper cw, MethodFilter selector) {
		return servletPatcher.patch(cw, selector, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper mw, ClassWrapper cw, MethodFilter selector) {
				// A method must pass the name-based hookability check before the sendError
				// selector is applied.
				return MethodFilter2.isHookableByName(cw.getClassName(), mw) && ASMPointCutUtil.isMethodOk(mw, selector);
			}

			@Override
			public boolean patch(MethodWrapper mw, Patch patch, ClassWrapper cw) {
				return patch.patch(cw, mw);
			}
		});
	}
}
