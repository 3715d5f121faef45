/*
 * Supplies a FullMethodDescriptionParser for dotted method descriptions whose parentheses hold an
 * argument count rather than parameter types, such as "a.b.C.m(2)". Package, class and method
 * parts are cut at the last and second-to-last dots. Parameters become that many "Unknown"
 * entries, and the return type is always empty.
 */
package aries.util;

public class PhpParser {
  static final FullMethodDescriptionParser INSTANCE =
      new FullMethodDescriptionParser() {
        // Reads the number between the first '(' and the first ')'. A missing bracket, a ')'
        // before '(' or non-numeric text such as "(int)" all give 0; for "m(2)" it returns 2.
        private int parseArgumentCount(String full) {
          int open = full.indexOf('(');
          if (open == -1) {
            return 0;
          }
          int close = full.indexOf(')');
          if (close == -1) {
            return 0;
          }
          if (open >= close) {
            return 0;
          }
          try {
            return Integer.parseInt(full.substring(open + 1, close));
          } catch (NumberFormatException nfe) {
            return 0;
          }
        }

        public String getReturnTypeDescription(String full, String defaultClass) {
          return "";
        }

        public String getAllParameterDescription(String full, boolean flag) {
          int argCount = parseArgumentCount(full);
          if (argCount == 0) {
            return "()";
          }
          // For a count of 2 this builds "(Unknown,Unknown)".
          String all = "(";
          for (int i = 0; i < argCount; i++) {
            if (i > 0) {
              all += ",";
            }
            all += "Unknown";
          }
          all += ")";
          return all;
        }

        public String[] getParameterDescriptionArray(String full) {
          int argCount = parseArgumentCount(full);
          // A negative count such as "(-1)" parses successfully, so it is rejected here before the
          // array is sized.
          Assertion.check(argCount >= 0);
          String[] result = new String[argCount];
          for (int i = 0; i < result.length; i++) {
            result[i] = new String("Unknown");
          }
          return result;
        }

        // For "a.b.C.m(2)" the last dot is at 5 and '(' at 7, giving "m"; without a dot, end is -1
        // and the name starts at 0.
        public String getMethodName(String full) {
          int end = full.lastIndexOf('.');
          int paramBegin = full.indexOf('(');
          if (paramBegin != -1) {
            return full.substring(end + 1, paramBegin);
          } else {
            return full.substring(end + 1);
          }
        }

        public String getPackageName(String full, String defaultPackageName) {
          int end = full.lastIndexOf('.');
          if (end == -1) return defaultPackageName;
          // Searching from end - 1 finds the dot before the class name. For "a.b.C.m(2)" that is
          // index 3, so the package is "a.b" and the simple class name is "C".
          int begin = full.lastIndexOf('.', end - 1);
          if (begin == -1) return defaultPackageName;
          return full.substring(0, begin);
        }

        public String getSimpleClassName(String full, String defaultPackageName) {
          int end = full.lastIndexOf('.');
          if (end == -1) return defaultPackageName;
          int begin = full.lastIndexOf('.', end - 1);
          if (begin == -1) return full.substring(0, end);
          return full.substring(begin + 1, end);
        }

        public String getClassName(String full, String defaultPackageName) {
          int ofNameBegin = lastDotOffset(full);
          // lastDotOffset adds one to lastIndexOf, so it is 0 only when there is no dot. Otherwise
          // the text before the last dot, "a.b.C" in the example, is the class name.
          if (ofNameBegin == 0) return defaultPackageName;
          return full.substring(0, ofNameBegin - 1);
        }

        public String getMethodDescription(String full, String defaultValue) {
          int ofNameBegin = lastDotOffset(full);
          String methodDescription = full.substring(ofNameBegin);
          return methodDescription;
        }

        private int lastDotOffset(String full) {
          int ofDot = full.lastIndexOf('.');
          int ofNameBegin = ofDot + 1;
          return ofNameBegin;
        }

        public String getClassMethodString(
            String full, String defaultPackageName, String defaultClassName) {
          // With "" as the default, a description without a dot yields an empty class name and
          // only the method part, so "m(2)" stays "m(2)" while "a.b.C.m(2)" becomes "a.b.C m(2)".
          String className = getClassName(full, "");
          String methodDescription = getMethodDescription(full, defaultClassName);
          if (className.length() > 0) {
            return className + " " + methodDescription;
          } else {
            return methodDescription;
          }
        }

        public boolean isReturnCapturable(String full) {
          return true;
        }
      };
}
