/*
 * Validates the text after the first ')' as a return descriptor, for example "V" in "a.B.m(I)V";
 * descriptions without '(' fail at once.
 */
package aries.util;

public class JavaMethodReturnValidator {
    public static final DescriptionValidator INSTANCE = new DescriptionValidator() {
        public boolean validate(String description) {
            if (!description.contains("(")) return false;

            final String returnPart = description.substring(description.indexOf(")") + 1);
            return JavaDescriptionValidatorUtil.validate(returnPart);
        }
    };
}
