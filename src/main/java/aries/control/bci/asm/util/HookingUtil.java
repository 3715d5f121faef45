/*
 * Builds display names for instrumented methods and decides by bytecode size whether a method
 * should be skipped. makeNTypeStr reduces a naming-mode string to one letter and formats the class
 * and method names to match. isOverMethodBytes checks a method's code size against the configured
 * bounds.
 */
package aries.control.bci.asm.util;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.util.JavaClassUtils;

public class HookingUtil {

  /**
   * Only the first letter counts, in any case: "class" gives 'C', "Method" gives 'M', "short"
   * gives 'S', and null or any other string gives 'F'.
   */
  public static String makeNTypeStr(String n_type, String classPrefix, MethodNode mn) {
    char c = kindOf(n_type);
    return makeNTypeStr(c, classPrefix, mn);
  }

  /**
   * For class prefix a.b.Foo and method run with desc ()V: 'C' gives Foo, 'S' gives Foo.run, 'M'
   * gives run, and any other letter gives a.b.Foo.run()V. A prefix with no dot is used whole.
   */
  public static String makeNTypeStr(char Ntype, String classprefix, MethodNode mnmw) {
    String nameShort;
    switch (Ntype) {
      case 'C':
        if (classprefix != null && classprefix.indexOf('.') >= 0) {
          nameShort = classprefix.substring(classprefix.lastIndexOf('.') + 1);
        } else {
          nameShort = classprefix;
        }
        return nameShort;
      case 'S':
        if (classprefix != null && classprefix.indexOf('.') >= 0) {
          nameShort = classprefix.substring(classprefix.lastIndexOf('.') + 1);
        } else {
          nameShort = classprefix;
        }
        return nameShort + "." + mnmw.name;
      case 'M':
        return mnmw.name;
      default:
        return classprefix + "." + mnmw.name + mnmw.desc;
    }
  }

  private static char kindOf(String s) {
    if (s != null) {
      s = s.toUpperCase();
      if (s.startsWith("C")) {
        return 'C';
      }
      if (s.startsWith("M")) {
        return 'M';
      }
      if (s.startsWith("S")) {
        return 'S';
      }
    }
    return 'F';
  }

  public static String makeSimpleMethodInfo(MethodNode mn) {
    return mn.name + methodSimpleDescription(mn);
  }

  private static String methodSimpleDescription(MethodNode mn) {
    return simpleDescriptionOrError(mn.name, mn.desc);
  }

  /**
   * When simpleDescription returns null, falls back to the method name plus "(parse-err)", so the
   * result is never null.
   */
  private static String simpleDescriptionOrError(final String name, final String desc) {
    final String simpleDesc = JavaClassUtils.simpleDescription(desc);
    return simpleDesc != null ? simpleDesc : name + "(parse-err)";
  }

  /**
   * Returns true, meaning skip, when codeSize is above bci_method_max_size or below
   * bci_method_min_size. Both bounds are read from ConfigCache on every call, and a size equal to
   * either bound passes.
   */
  public static boolean isOverMethodBytes(String classFullName, String methodName, int codeSize) {

    if (codeSize > ConfigCache.getInt("bci_method_max_size")) {
      Logger.debug("I001", classFullName + "." + methodName + " is too big " + codeSize + "bytes");
      return true;
    } else if (codeSize < ConfigCache.getInt("bci_method_min_size")) {
      Logger.debug("I001", classFullName + "." + methodName + " is too small " + codeSize + "bytes");
      return true;
    }
    return false;
  }
}
