/*
 * Static predicates that decide whether an ASM-wrapped method may be instrumented or hooked. Each
 * one rejects methods that HookingUtil.isOverMethodBytes reports for that class and method. Names
 * starting with "<" (the JVM's <init> and <clinit>) are rejected by the hook and instrument
 * checks. The variants add the PointCutFilter, an access check, or a name match on top.
 */
package aries.control.rule;

import aries.control.PointCutFilter;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.asm.util.HookingUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class MethodFilter2 {

	private MethodFilter2() {
	}

	public static boolean isInstrumentableMethod(
			PointCutFilter filter, String className, MethodWrapper mi, byte access) {

		if (filter.ignore(mi)) {
			return false;
		}

		// Adds ASMPointCutUtil.isOkAccess on top of the isHookableMethod checks.
		return !HookingUtil.isOverMethodBytes(className, mi.method.name, mi.getMaxSize())
				&& !mi.method.name.startsWith("<") &&
				ASMPointCutUtil.isOkAccess(access, mi.method);
	}

	public static boolean isHookableMethod(
			PointCutFilter filter, String className, MethodWrapper mi) {

		if (filter.ignore(mi)) {
			return false;
		}

		return !HookingUtil.isOverMethodBytes(className, mi.method.name, mi.getMaxSize())
				&& !mi.method.name.startsWith("<");
	}

	public static boolean isHookableByName(String className, MethodWrapper mi) {
		return !HookingUtil.isOverMethodBytes(className, mi.method.name, mi.getMaxSize())
				&& !mi.method.name.startsWith("<");
	}

	/**
	 * A null methodName matches any name, so only the size check applies.
	 */
	public static boolean matchesMethodName(ClassWrapper cv, MethodWrapper mi, String methodName) {
		return !HookingUtil.isOverMethodBytes(cv.getClassName(), mi.method.name, mi.getMaxSize())
				&& (methodName == null || mi.method.name.equals(methodName));
	}

	public static boolean matchesMethodNames(
			ClassWrapper cv, MethodWrapper mi, String[] methodNames) {

		if (HookingUtil.isOverMethodBytes(cv.getClassName(), mi.method.name, mi.getMaxSize())) {
			return false;
		}

		// A null array accepts any method, while an empty array accepts none.
		if (methodNames == null) {
			return true;
		}

		for (String s : methodNames) {
			if (mi.method.name.equals(s)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isMethodSizeOk(ClassWrapper cv, MethodWrapper mi) {
		return !HookingUtil.isOverMethodBytes(cv.getClassName(), mi.method.name, mi.getMaxSize());
	}
}
