/*
 * String helpers.
 */
package aries.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class StringUtils {
	public static boolean isNone(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotNone(String s) {
		return !isNone(s);
	}

	public static boolean isEquals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** the tokens between any of delimChars, empty ones skipped; null gives none */
	public static String[] token(String s, String delimChars) {
		if (s == null)
			return new String[0];
		StringTokenizer st = new StringTokenizer(s, delimChars);
		String[] tokens = new String[st.countTokens()];
		for (int i = 0; i < tokens.length; i++)
			tokens[i] = st.nextToken();
		return tokens;
	}

	/** the parts between each occurrence of delim, empty ones kept: "a,,b" gives a, "", b */
	public static String[] stringToArray(String s, String delim) {
		if (s == null)
			return null;
		ArrayList parts = new ArrayList();
		int from = 0;
		int at;
		while ((at = s.indexOf(delim, from)) >= 0) {
			parts.add(s.substring(from, at));
			from = at + delim.length();
		}
		parts.add(s.substring(from));
		return (String[]) parts.toArray(new String[parts.size()]);
	}

	public static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
