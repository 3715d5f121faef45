/*
 * Checks the class part of a "pkg.Class.method(params)ret" description. The text before the first
 * '(' has its last dot-separated segment (the method name) dropped, and the rest must be a
 * dot-separated sequence of Java identifiers.
 */
package aries.util;

import java.util.regex.Pattern;

public class JavaClassValidator {
    // dot-separated Java identifiers
    final static Pattern fullyQualifiedClassNamePattern = Pattern.compile("([\\p{javaLetter}_$][\\p{javaLetter}\\p{javaDigit}_$]*\\.)*[\\p{javaLetter}_$][\\p{javaLetter}\\p{javaDigit}_$]*");

    public static final DescriptionValidator INSTANCE = new DescriptionValidator() {
        public boolean validate(String description) {
            // Trace: "a.b.C.m(I)V" becomes "a.b.C.m" and then "a.b.C", which matches. "m(I)V" has
            // no dot, so "m" itself is checked.
            String className = dropLastSegment(stripParameters(description));
            return fullyQualifiedClassNamePattern.matcher(className).matches();
        }

        private String dropLastSegment(String str) {
            int start = str.lastIndexOf(".");
            // A dot at index 0 keeps the whole string, and such a string then fails the pattern.
            if (start <= 0) {
                return str;
            } else {
                return str.substring(0, start); // drop the last segment delimited by '.'
            }
        }

        private String stripParameters(String str) {
            int start = str.indexOf("(");
            // A '(' at index 0, or no '(' at all, leaves the string whole.
            if (start <= 0) {
                return str;
            } else {
                return str.substring(0, start); // drop parameters
            }
        }
    };

}
