package aries.base;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stack traces of threads and throwables, cut and printed.
 */
public class ThreadStack {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

	/**
	 * the stack of the current thread, without this method's frame and the <code>skip</code> frames above it
	 */
	public static StackTraceElement[] getStack(int skip) {
		return cut(new Throwable().getStackTrace(), 1 + skip, 0);
	}

	public static StackTraceElement[] getStack(Thread thread, int skip) {
		return cut(thread.getStackTrace(), skip, 0);
	}

	public static StackTraceElement[] getStack(Throwable throwable, int start, int maxDepth) {
		return cut(throwable.getStackTrace(), start, maxDepth);
	}

	/**
	 * the elements from <code>start</code> on, at most <code>maxDepth</code> of them (all when maxDepth <= 0)
	 */
	public static StackTraceElement[] cut(StackTraceElement[] stack, int start, int maxDepth) {
		if (stack == null)
			return new StackTraceElement[0];
		if (start < 0)
			start = 0;
		int len = stack.length - start;
		if (len <= 0)
			return new StackTraceElement[0];
		if (maxDepth > 0 && len > maxDepth)
			len = maxDepth;
		if (start == 0 && len == stack.length)
			return stack;
		StackTraceElement[] out = new StackTraceElement[len];
		System.arraycopy(stack, start, out, 0, len);
		return out;
	}

	public static String toString(StackTraceElement[] stack) {
		StringBuilder sb = new StringBuilder();
		if (stack == null)
			return "";
		for (int i = 0; i < stack.length; i++) {
			if (i > 0)
				sb.append(LINE_SEPARATOR);
			sb.append("\tat ").append(stack[i]);
		}
		return sb.toString();
	}

	public static String getStackTrace(Throwable throwable) {
		if (throwable == null)
			return "";
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		throwable.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	public static String getStackTraceToString(Thread thread, int maxDepth) {
		return toString(cut(thread.getStackTrace(), 0, maxDepth));
	}
}
