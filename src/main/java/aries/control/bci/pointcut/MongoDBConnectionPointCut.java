/*
 * Patches classes under the com.mongodb package with the MONGODB_CONNECTION instrumentation.
 * isTarget screens by package prefix, and perform repeats that check alongside
 * MongoDBConnectionFilter. The executor then patches the class as a whole, because the callback
 * accepts every method and passes only the class on.
 */
package aries.control.bci.pointcut;

import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.MongoDBConnectionFilter;
import aries.control.rule.MethodFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class MongoDBConnectionPointCut implements IPointCut {

	private static final String mongoDbPackage = "com.mongodb";
	private PointCutFilter mongoFilter;
	private PatchExecutor patchExecutor = new PatchExecutor(getClass().getSimpleName(),
			BCIFactory.create(BCI_TYPE.MONGODB_CONNECTION));

	public MongoDBConnectionPointCut() {
		mongoFilter = new MongoDBConnectionFilter();
		refresh();
	}

	/**
	 * Nothing is reloaded here, and the filter stays as created in the constructor.
	 */
	public void refresh() {
	}

	public PointCutFilter filter() {
		return mongoFilter;
	}

	public boolean isTarget(String className) {
		return className != null && className.startsWith(mongoDbPackage);
	}

	public boolean perform(ClassLoader loader, Class classBeingRedefined, byte[] classfileBuffer,
			ClassWrapper classWrapper) {

		// Both the filter and the package prefix must pass, otherwise nothing is patched and false
		// is returned.
		if (filter().allow(classWrapper) && (classWrapper.getClassName().startsWith(mongoDbPackage))) {
			return patchConnection(classWrapper);
		}

		return false;
	}

	private boolean patchConnection(ClassWrapper classWrapper) {
		// Uses the executor overload that takes no method selector.
		return patchExecutor.patch(classWrapper, new PatchCallback() {
			public boolean condition(MethodWrapper methodWrapper, ClassWrapper classWrapper, MethodFilter methodFilter) {
				return true;
			}

			public boolean patch(MethodWrapper methodWrapper, Patch patch, ClassWrapper classWrapper) {
				return patch.patch(classWrapper);
			}
		});
	}

}
