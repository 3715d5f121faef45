/*
 * Hashes a stack frame from its class, method, file name and line number.
 */
package aries.runtime.recorder.stacktrace;

public class StackTraceHasher {

	private StackTraceHasher() {
	}

	public static int hashOf(StackTraceElement element) {
		return combineHash(element.getClassName(), element.getMethodName(), element.getFileName(), element.getLineNumber());
	}

	static int combineHash(String className, String methodName, String fileName, int lineNumber) {
		return hashOrZero(className) * 31 *31*31 + hashOrZero(methodName) * 31*31 + hashOrZero(fileName) * 31 + lineNumber;
	}

	private static int hashOrZero(Object obj) {
		return obj == null ? 0 : obj.hashCode();
	}
}
