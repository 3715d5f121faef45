/*
 * Checks one JVM type descriptor: array prefixes, then a primitive letter (V only alone) or
 * "Lpkg/Name;" whose '/'-separated parts are Java identifiers.
 */
package aries.util;

import java.util.regex.Pattern;

public class JavaDescriptionValidatorUtil {
	private static final Pattern objectType = Pattern.compile(
			"L([\\p{javaLetter}_$][\\p{javaLetter}\\p{javaDigit}_$]*/)*[\\p{javaLetter}_$][\\p{javaLetter}\\p{javaDigit}_$]*;");

	public static boolean validate(String desc) {
		if ("V".equals(desc))
			return true;
		int p = 0;
		while (p < desc.length() && desc.charAt(p) == '[')
			p++;
		String element = desc.substring(p);
		if (element.length() == 1)
			return "BCDFIJSZ".indexOf(element.charAt(0)) >= 0;
		return objectType.matcher(element).matches();
	}
}
