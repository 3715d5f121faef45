/*
 * Splits a full "pkg.Class.method(desc)ret" description using the first '(' and the dots before
 * it. Trace for "a.b.C.m(ILjava/lang/String;)V": package "a.b", simple class "C", class "a.b.C",
 * method description "m(ILjava/lang/String;)V", method name "m", return type "void". Only
 * getPackageName uses its default argument; the other deflt parameters are ignored.
 */
package aries.util;

public class JavaParser {
    public static final FullMethodDescriptionParser INSTANCE = new FullMethodDescriptionParser() {
        public String getPackageName(String descriptionPart, String deflt) {
            // start of parameters
            final int lpar   = descriptionPart.indexOf('(');
            // dot before the method name
            int lastDot = descriptionPart.lastIndexOf('.', lpar);
            // dot before the simple class name
            int prevDot      = descriptionPart.lastIndexOf('.', lastDot - 1);

            // With no dot before the class name, as in "C.m(I)V", there is no package and the
            // default is returned.
            if (prevDot == -1) {
                return deflt;
            }
            return descriptionPart.substring(0, prevDot);
        }

        public String[] getParameterDescriptionArray(String desc)
        {
            if (desc.contains("(")) // method description
            {
                // Passing false keeps package names except for java.lang types.
                String paramsDesc = getAllParameterDescription(desc, false);
                // Parentheses and commas become spaces, and the text is trimmed and split; "()"
                // yields a single empty string rather than an empty array.
                String[] splited = paramsDesc.replace('(', ' ').replace(')', ' ').replace(',', ' ').trim().split(" ");
                return splited;
            }
            else
            {
                return new String[0];
            }
        }


        public String getSimpleClassName(String descPart, String deflt)
        {
            int paramStart = descPart.indexOf('(');
            int lastDot    = descPart.lastIndexOf('.', paramStart);
            int prevDot    = descPart.lastIndexOf('.', lastDot - 1);
            // Without a package, "C.m(I)V" gives "C".
            if (prevDot == -1) {
                return descPart.substring(0, lastDot);
            }
            return descPart.substring(prevDot + 1, lastDot);
        }

        public String getClassName(String descPart, String deflt) {
            // methodNameStart points just past the dot before the method name, so subtracting one
            // excludes that dot.
            return descPart.substring(0, methodNameStart(descPart) - 1);
        }

        public String getMethodDescription(String descPart, String deflt) {
            return descPart.substring(methodNameStart(descPart));
        }

        private int methodNameStart(String descPart) {
            return descPart.lastIndexOf('.', descPart.indexOf('(')) + 1;
        }

        public String getReturnTypeDescription(String descPart, String deflt) {
            // Decodes the text after ')': "V" gives "void" and "[I" gives "int[]".
            return JavaClassUtils.descriptionToString(descPart.substring(descPart.indexOf(')') + 1));
        }

        public String getAllParameterDescription(String descPart, boolean deflt) {
            int paramStart = descPart.indexOf('(');
            if (paramStart == -1) {
                return "()";
            }
            // The flag is inverted: true shortens every type name, and false keeps packages except
            // for java.lang.
            return JavaClassUtils.simpleDescription(descPart.substring(paramStart), !deflt);
        }

        public String getMethodName(String descPart) {
            int paramStart = descPart.indexOf('(');
            return descPart.substring(descPart.lastIndexOf('.', paramStart) + 1, paramStart);
        }

        public String getClassMethodString(String descPart, String classDeflt, String methodDeflt) {
            StringBuilder sb = new StringBuilder();
            sb.append(getClassName(descPart, classDeflt));
            sb.append(" ");
            sb.append(getMethodDescription(descPart, methodDeflt));
            return sb.toString();
        }

        public boolean isReturnCapturable(String descPart) {
            String retType = getReturnTypeDescription(descPart, "");
            // Only a "void" return counts as not capturable.
            if (retType.equals("void"))
                return false;
            return true;
        }
    };
}
