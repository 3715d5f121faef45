/*
 * Runs one Patch over a wrapped class through a caller-supplied PatchCallback, which decides per
 * method or per class whether to apply it. The executor keeps only a label and the patcher, and
 * logs each success under that label. All matching and rewriting happen in the callback.
 */
package aries.control.bci;

import aries.base.log.Logger;
import aries.control.rule.MethodFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

import java.util.List;

public class PatchExecutor {

	private String label;
	private Patch patcher;

	public PatchExecutor(String label, Patch patcher) {
		this.label = label;
		this.patcher = patcher;
	}

	public PatchExecutor(String label, BCI_TYPE bciType) {
		this.label = label;
		this.patcher = BCIFactory.create(bciType);
	}

	/**
	 * Returns true if at least one method was patched. Methods are logged one by one only for a
	 * non-null, non-exclude filter; otherwise a single class line is logged after the loop, so a
	 * null filter with two patched methods logs the class once.
	 */
	public boolean patch(ClassWrapper cw, MethodFilter methodFilter, PatchCallback callback) {
		boolean patched = false;
		
		try {
			// method
			for (MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
				if (callback.condition(mw, cw, methodFilter) == false) {
					continue;
				}
				boolean methodPatched = callback.patch(mw, this.patcher, cw);
				if (methodPatched) {
					patched = true;
				}
				if (methodFilter != null && methodFilter.getExclude() == false) {
					logMethod(methodPatched, this.label, cw.getClassName(), mw.getNameWithDescription());
				}
			}

			// class
			if (methodFilter == null || methodFilter.getExclude()) {
				logClass(patched, this.label, cw.getClassName());
			}
		} catch (Throwable t) {
			Logger.info("I001", t);
		}
		return patched;
	}

	public boolean patch(ClassWrapper cw, PatchCallback callback) {
		boolean patched = false;
		// The callback sees a null method and a null filter, and exceptions it throws are not
		// caught here.
		if (callback.condition(null, cw, null)) {
			patched = callback.patch(null, this.patcher, cw);
			logClass(patched, this.label, cw.getClassName());
		}
		return patched;
	}

	public boolean patchConstructor(ClassWrapper cw, PatchCallback callback) {
		boolean patched = false;
		try {
			// Becomes false if the condition accepts any method, so the class-level patch runs
			// only when no method matches.
			boolean hasConstructor = true;

			// method
			for (MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
				if (callback.condition(mw, cw, null)) {
					hasConstructor = false;
				}
			}

			// class
			if (hasConstructor) {
				patched = callback.patch(null, this.patcher, cw);
				logClass(patched, this.label, cw.getClassName());
			}
		} catch (Throwable t) {
			Logger.info("I001", t);
		}
		return patched;
	}

	private static void logClass(boolean success, String label, String className) {
		logMethod(success, label, className, null);
	}

	private static void logMethod(boolean success, String label, String className, String methodName) {
		if (success) {
			Logger.info("I001", "[BCI " + label + "] " + className + (methodName != null ? "." + methodName : ""),
					(byte) 1);
		}
	}
}
