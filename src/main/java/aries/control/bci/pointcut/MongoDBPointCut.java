/*
 * Instruments MongoDB driver classes of two kinds: collections and cursors. perform first requires
 * the filter and the com.mongodb prefix. It then dispatches by exact class name (DBCollection,
 * DBCursor) or by declared interface (MongoCollection, MongoCursor). Collection classes get
 * per-method patches chosen by name against the sets filled in refresh. Cursor classes get a
 * single class-level patch. Two executors, one per instrumentation type, do the work.
 */
package aries.control.bci.pointcut;

import aries.control.IPointCut;
import aries.control.PointCutFilter;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.MongoDBFilter;
import aries.control.rule.MethodFilter;
import aries.control.rule.MethodFilter2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.util.StringSet;

import java.util.Arrays;
import java.util.Enumeration;

public class MongoDBPointCut implements IPointCut {

	private static final String mongoDbPackage = "com.mongodb";
	/**
	 * Exact method names patched on DBCollection and on MongoCollection implementers alike.
	 */
	private final StringSet collectionMethods = new StringSet();
	/**
	 * Name prefixes that also qualify a method, consulted only for MongoCollection implementers.
	 */
	private final StringSet operationPrefixes = new StringSet();
	private PointCutFilter mongoFilter;
	private PatchExecutor collectionPatcher = new PatchExecutor(getClass().getSimpleName(),
			BCIFactory.create(BCI_TYPE.MONGODB));
	private PatchExecutor cursorPatcher = new PatchExecutor(getClass().getSimpleName(),
			BCIFactory.create(BCI_TYPE.MONGODB_CURSOR));

	public MongoDBPointCut() {
		mongoFilter = new MongoDBFilter();
		refresh();
	}

	/**
	 * Only adds names, and neither set is cleared here.
	 */
	public void refresh() {
		registerCollectionMethods();
		registerOperationPrefixes();
	}

	public PointCutFilter filter() {
		return mongoFilter;
	}

	public boolean isTarget(String className) {
		return className != null && className.startsWith(mongoDbPackage);
	}

	public boolean perform(ClassLoader loader, Class classBeingRedefined, byte[] classfileBuffer,
			ClassWrapper classWrapper) {

		String className = classWrapper.getClassName();

		if (!filter().allow(classWrapper) || !(className.startsWith(mongoDbPackage))) {
			return false;
		}

		// Exact class names are tested before interfaces, so DBCollection and DBCursor always take
		// their own branches. A class that fits none of the four cases is left unpatched and false
		// is returned.
		if ("com.mongodb.DBCollection".equals(className)) {
			return patchCollection(classWrapper);
		} else if ("com.mongodb.DBCursor".equals(className)) {
			return patchCursor(classWrapper);
		} else if (Arrays.asList(classWrapper.getInterfaceNames()).contains("com.mongodb.client.MongoCollection")) {
			return patchCollectionInterface(classWrapper);
		} else if (Arrays.asList(classWrapper.getInterfaceNames()).contains("com.mongodb.client.MongoCursor")) {
			return patchCursor(classWrapper);
		}

		return false;
	}

	private boolean patchCollection(ClassWrapper classWrapper) {
		// With a null selector, method choice rests only on the name checks in condition.
		return collectionPatcher.patch(classWrapper, null, new PatchCallback() {
			public boolean condition(MethodWrapper methodWrapper, ClassWrapper classWrapper, MethodFilter methodFilter) {
				return MethodFilter2.isHookableByName(classWrapper.getClassName(), methodWrapper)
						&& collectionMethods.contains(methodWrapper.method.name);
			}

			public boolean patch(MethodWrapper methodWrapper, Patch patch, ClassWrapper classWrapper) {
				return patch.patch(classWrapper, methodWrapper);
			}
		});
	}

	private boolean patchCollectionInterface(ClassWrapper classWrapper) {
		return collectionPatcher.patch(classWrapper, null, new PatchCallback() {
			public boolean condition(MethodWrapper methodWrapper, ClassWrapper classWrapper, MethodFilter methodFilter) {

				// Example: deleteMany is not in collectionMethods but starts with delete, so it is
				// patched here though not on DBCollection. findOneAndUpdate qualifies through the
				// find prefix.
				if (MethodFilter2.isHookableByName(classWrapper.getClassName(), methodWrapper)
						&& (collectionMethods.contains(methodWrapper.method.name)
								|| startsWithOperation(methodWrapper.method.name))) {

					return true;
				}
				return false;
			}

			public boolean patch(MethodWrapper methodWrapper, Patch patch, ClassWrapper classWrapper) {
				return patch.patch(classWrapper, methodWrapper);
			}
		});
	}

	private boolean patchCursor(ClassWrapper classWrapper) {
		// Cursor classes are patched as a whole: every method passes and the patch receives only
		// the class.
		return cursorPatcher.patch(classWrapper, new PatchCallback() {
			public boolean condition(MethodWrapper methodWrapper, ClassWrapper classWrapper, MethodFilter methodFilter) {
				return true;
			}

			public boolean patch(MethodWrapper methodWrapper, Patch patch, ClassWrapper classWrapper) {
				return patch.patch(classWrapper);
			}
		});
	}

	private void registerCollectionMethods() {
		addCollectionMethod("drop");
		addCollectionMethod("find");
		addCollectionMethod("findOne");
		addCollectionMethod("findAndModify");
		addCollectionMethod("getCount");
		addCollectionMethod("insert");
		addCollectionMethod("remove");
		addCollectionMethod("save");
		addCollectionMethod("update");
	}

	private void registerOperationPrefixes() {
		operationPrefixes.put("find");
		operationPrefixes.put("insert");
		operationPrefixes.put("update");
		operationPrefixes.put("delete");
	}

	private void addCollectionMethod(String methodName) {
		collectionMethods.put(methodName);
	}

	/**
	 * Linear scan that returns true at the first prefix the name starts with, e.g. insertMany
	 * against insert. It returns false once all prefixes fail or the set is empty.
	 */
	private boolean startsWithOperation(String methodName) {
		Enumeration enumeration = operationPrefixes.elements();

		while (enumeration.hasMoreElements()) {
			if (methodName.startsWith(((String) enumeration.nextElement()))) {
				return true;
			}
		}

		return false;
	}
}
