/*
 * Builds naming and profile strings from an intercepted call's parameters for the adapter
 * subclasses. Both order variants read a comma-separated list of parameter positions from the
 * ParameterWrapper. The plain variant joins the chosen values with "+", and the array variant
 * writes one indented "type=..., value=..." line per value, expanding arrays through extractArray.
 * When no position list exists, or building throws, the caller's name is cut at the external-call
 * naming marker by removeDummyText.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.base.ThreadStack;
import aries.base.log.Logger;
import aries.control.bci.BCI_TYPE;
import aries.util.Cast;
import aries.util.StringUtils;

public class AbstractDefaultAdapter {
	
	/**
	 * Prefix for every multi-line profile text line, so parameter and array lines sit under their
	 * entry.
	 */
	protected static final String PROFILE_PLAIN_TEXT_INDENT = "\t\t\t\t";
	
	/**
	 * Positions are 1-based, e.g. order "2,1" with values (a, b) yields "b+a". A null value is
	 * skipped but its "+" still appears, so "1,2" with the second value null yields "a+".
	 */
	protected String order(String name, ParameterWrapper parameterWrapper) {
		if (parameterWrapper == null || parameterWrapper.getParameterOrder() == null) {
			return removeDummyText(name, BCI_TYPE.EXTERNAL_CALL_NAMING_PARAMETER.getType());
		}
		try {
			StringBuilder buf = new StringBuilder();
			String[] orders = StringUtils.token(parameterWrapper.getParameterOrder(), ",");
			int length = orders.length;
			for (int i = 0; i < length; i++) {
				int index = new Cast(orders[i]).cint();
				// Only positive positions are shifted down, so "0" and "1" both select the first
				// value.
				if (index > 0) {
					index = index - 1;
				}
				if (parameterWrapper.get(index) != null) {
					buf.append(parameterWrapper.get(index));
				}
				if (i < length - 1) {
					buf.append("+");
				}
			}
			return buf.toString();
		} catch (Exception e) {
			Logger.info("I001", e);
		}
		return removeDummyText(name, BCI_TYPE.EXTERNAL_CALL_NAMING_PARAMETER.getType());
	}

	/**
	 * Writes the ordered parameters one per line with their type and value,
	 * expanding array parameters.
	 */
	protected String order(String name, ParameterWrapper parameterWrapper, boolean extractArray) {
		// Without array extraction this is the single-line "+"-joined form.
		if (!extractArray) {
			return order(name, parameterWrapper);
		}
		if (parameterWrapper == null || parameterWrapper.getParameterOrder() == null) {
			return removeDummyText(name, BCI_TYPE.EXTERNAL_CALL_NAMING_PARAMETER.getType());
		}
		try {
			StringBuilder buf = new StringBuilder();
			// Leading newline, so the first parameter line starts below the entry it belongs to.
			buf.append("\n");
			String[] orders = StringUtils.token(parameterWrapper.getParameterOrder(), ",");
			int length = orders.length;
			for (int i = 0; i < length; i++) {
				int index = new Cast(orders[i]).cint();
				if (index > 0) {
					index = index - 1;
				}
				if (parameterWrapper.get(index) != null) {
					// The label is the position within the order list, not the parameter index:
					// order "3" labels the third parameter "1:".
					buf.append(PROFILE_PLAIN_TEXT_INDENT).append(i + 1).append(":");
					Object obj = parameterWrapper.get(index);
					if (obj != null && obj.getClass().isArray()) {
						extractArray(buf, i + 1, obj);
					} else {
						buf.append("type=").append(parameterWrapper.get(index).getClass().getSimpleName());
						buf.append(",").append(" ");
						buf.append("value=").append(parameterWrapper.get(index)).append("\n");
					}
				}
			}
			return buf.toString();
		} catch (Exception e) {
			Logger.info("I001", e);
		}
		return removeDummyText(name, BCI_TYPE.EXTERNAL_CALL_NAMING_PARAMETER.getType());
	}

	/**
	 * Adds nothing for non-arrays, and only the type name for primitive arrays other than byte[].
	 * A positive i prefixes element labels as "i-n", while DefaultMethod passes -1 to drop the
	 * prefix.
	 */
	protected void extractArray(StringBuilder buf, int i, Object obj) {
		if (!obj.getClass().isArray()) {
			return;
		}
		buf.append("type=").append(obj.getClass().getSimpleName());
		if (obj instanceof Object[]) {
			Object[] objs = (Object[]) obj;
			buf.append(", size=").append(objs.length).append("\n");
			boolean firstLine = true;
			int anotherIndex = 1;
			// Null elements are skipped without using up an index, and size still counts them: [x,
			// null, y] with i=2 gives "size=3" and labels "2-1:" and "2-2:".
			for (Object o : objs) {
				if (o != null) {
					if (firstLine) {
						firstLine = false;
					} else {
						// Newlines go only between elements, so the last element has none.
						buf.append("\n");
					}
					buf.append(PROFILE_PLAIN_TEXT_INDENT);
					if (i > 0) {
						buf.append(i).append("-");
					}
					buf.append(anotherIndex++).append(":") // array index
							.append("type=").append(o.getClass().getSimpleName())
							.append(", value=").append(o);
				}
			}
		} else if (obj instanceof byte[]) {
			byte[] bytes = (byte[]) obj;
			buf.append(", size=").append(bytes.length);
			StringBuilder strBuf = new StringBuilder();
			boolean continueSpace = true;
			// Decoded with the platform default charset before filtering.
			String str = new String(bytes);
			int len = str.length();
			// A run of disallowed characters becomes one space, and none is written before the
			// first kept character because continueSpace starts true. Example: "ab", two control
			// bytes, "cd" gives "ab cd".
			for (int i1 = 0; i1 < len; i1++) {
				char ch = str.charAt(i1);
				if (isLetterOrDigitOrExtra(ch)) {
					strBuf.append(ch);
					continueSpace = false;
				} else if (!continueSpace) {
					strBuf.append(" ");
					continueSpace = true;
				}
			}
			buf.append(", string=").append(strBuf.toString()).append("\n");
		}
	}

	/**
	 * Keeps letters, digits, common punctuation and space, tab, CR and LF. Everything else counts
	 * as a separator in the byte[] dump.
	 */
	protected boolean isLetterOrDigitOrExtra(char ch) {
		return Character.isLetterOrDigit(ch)
				|| '/' == ch || '.' == ch || '-' == ch || '_' == ch || '=' == ch || '?' == ch
				|| '$' == ch || ',' == ch || ':' == ch || ' ' == ch || '\n' == ch | '\r' == ch
				|| '\t' == ch || '&' == ch || ';' == ch || '#' == ch || '<' == ch || '>' == ch
				|| '(' == ch || ')' == ch || '{' == ch || '}' == ch || '\\' == ch || '\'' == ch
				|| '"' == ch || '`' == ch || '%' == ch || '^' == ch || '[' == ch || ']' == ch;
	}

	protected String getStackTrace(Throwable throwable) {
		return ThreadStack.getStackTrace(throwable);
	}

	/**
	 * Keeps the text before the first occurrence of the marker, e.g. "foo#x" with marker "#" gives
	 * "foo". A null origin is returned as is.
	 */
	protected String removeDummyText(String origin, String dummy) {
		if (origin == null) {
			return origin;
		}
		if (origin.contains(dummy)) {
			return origin.substring(0, origin.indexOf(dummy));
		}
		return origin;
	}
	
}
