/*
 * Accepts only when the first '(' is after index 0 and before the first ')', so a name must
 * precede the parameters: "m(I)V" passes and "(I)V" fails.
 */
package aries.util;

public class JavaMethodValidator {
    public static final DescriptionValidator INSTANCE = new DescriptionValidator() {
        public boolean validate(String description) {
            int paramStart = description.indexOf("(");
            int paramEnd = description.indexOf(")");
            return paramStart > 0 && paramEnd > 0 && paramStart < paramEnd;
        }
    };
}
