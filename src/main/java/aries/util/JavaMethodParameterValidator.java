/*
 * Extracts the parenthesised parameter part once JavaMethodValidator accepts the description. It
 * splits that part into single element descriptors, with array prefixes removed, and passes each
 * one to JavaDescriptionValidatorUtil.validate; the description passes only if every element does.
 */
package aries.util;

import java.util.ArrayList;
import java.util.List;

public class JavaMethodParameterValidator {
    public static final DescriptionValidator INSTANCE = new DescriptionValidator() {
        public boolean validate(String description) {
            String paramsStr = getParameterPartOrEmpty(description);
            // The empty string is the signal that the method form was rejected; a bare "()" has
            // length 2, reaches the loop, and passes with no parameters.
            if (paramsStr.length() == 0) return false;

            List params = getParameters(paramsStr);

            for (String param : (List<String>)params) {
                if (!JavaDescriptionValidatorUtil.validate(param)) {
                    return false;
                }
            }
            return true;
        }

        String getParameterPartOrEmpty(String description) {
            if (!JavaMethodValidator.INSTANCE.validate(description)) return "";

            // Takes the text from the first '(' through the first ')', inclusive:
            // "a.B.m(I[JLx/Y;)V" gives "(I[JLx/Y;)".
            return description.substring(description.indexOf("("), description.indexOf(")") + 1);
        }

        // p starts just after '('. Array prefixes are skipped, so "[J" yields "J" and "[[Lx/Y;"
        // yields "Lx/Y;".
        List getParameters(String descriptionPart) {
            List params = new ArrayList();

            int p = 1;
            while (descriptionPart.charAt(p) != ')') {
                int q = p;

                // array dimensions are skipped
                char type = descriptionPart.charAt(q);
                while (type == '[') {
                    q++;
                    type = descriptionPart.charAt(q);
                }

                if (type == 'L') {
                    // When there is no ';' after q, indexOf returns -1 and end becomes 0, which is
                    // caught here.
                    final int end = descriptionPart.indexOf(';', q) + 1;

                    if (end <= 0) {
                        throw new RuntimeException("bad descriptor");
                    }

                    params.add(descriptionPart.substring(q, end));
                    p = end;
                } else {
                    // Any other character is collected as a one-letter descriptor; its validity is
                    // left to JavaDescriptionValidatorUtil.
                    params.add(String.valueOf(type));
                    p = q + 1;
                }
            }

            return params;
        }
    };
}
