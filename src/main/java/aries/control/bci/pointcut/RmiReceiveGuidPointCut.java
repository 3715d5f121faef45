/*
 * Applies the RMI_RECEIVE_GUID patch to whichever classes RmiReceiveGuidFilter allows. isTarget
 * accepts every class, leaving the choice to the filter in perform. The executor then patches the
 * class as a whole, because the callback accepts each method and passes only the class to the
 * patch.
 */
package aries.control.bci.pointcut;

import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.RmiReceiveGuidFilter;
import aries.control.rule.MethodFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class RmiReceiveGuidPointCut implements IPointCut {

	private PointCutFilter guidFilter = new RmiReceiveGuidFilter();
	private PatchExecutor patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.RMI_RECEIVE_GUID);

	public RmiReceiveGuidPointCut() {
		refresh();
	}

	public void refresh() {
		// Only the filter has state to reload.
		guidFilter.refresh();
	}

	public PointCutFilter filter() {
		return guidFilter;
	}

	public boolean isTarget(String className) {
		// Screening happens in perform through the filter.
		return true;
	}

	public boolean perform(ClassLoader loader, Class classBeingRedefined, byte[] classfileBuffer,
			ClassWrapper classWrapper) {

		if (filter().allow(classWrapper)) {
			return patchReceiveGuid(classWrapper);
		}
		return false;
	}

	private boolean patchReceiveGuid(ClassWrapper classWrapper) {
		return patchExecutor.patch(classWrapper, new PatchCallback() {
			// The method is ignored, so no per-method selection takes place.
			public boolean condition(MethodWrapper methodWrapper, ClassWrapper classWrapper, MethodFilter methodFilter) {
				return true;
			}

			public boolean patch(MethodWrapper methodWrapper, Patch patch, ClassWrapper classWrapper) {
				return patch.patch(classWrapper);
			}
		});
	}
}
