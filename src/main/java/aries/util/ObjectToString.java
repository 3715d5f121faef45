/*
 * Renders an object's own declared field values, without field names, as one string. Each field is
 * read reflectively; arrays become item lists and other values become String.valueOf text. The
 * pieces are then joined with ImmutableListToString.toStringV2. Fields whose names start with any
 * excluded prefix are skipped, and the one-argument form excludes names starting with "$".
 */
package aries.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ObjectToString {
  public static String toString(Object target) {
    return toString(target, new String[] { "$" });
  }

  public static String toString(Object target, String... exclude) {
    List<String> fieldStringList = new ArrayList();
    // getDeclaredFields covers only the target's own class, so inherited fields are never
    // rendered, while static fields are.
    Field[] fields = target.getClass().getDeclaredFields();
    for (Field field : fields) {
      if (matchesAnyPrefix(field, exclude)) {
        continue;
      }
      String fieldString;
      // Needed so private fields can be read; an IllegalAccessException is rethrown wrapped in a
      // RuntimeException.
      field.setAccessible(true);
      try {
        Object value = field.get(target);
        if (value == null) {
          fieldString = "null";
        } else {
          Class<?> clazz = value.getClass();
          if (clazz.isArray()) {
            fieldString = toArrayString(value);
          } else {
            fieldString = String.valueOf(value);
          }
        }
        fieldStringList.add(fieldString);
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    }

    ImmutableList<String> fieldStrings = ImmutableListUsingList.wrap(fieldStringList);
    return ImmutableListToString.toStringV2(fieldStrings);
  }

  static String toArrayString(Object array) {
    // Array.get boxes primitive elements, so int[] {1, 2} becomes a list of two Integer values
    // before joining.
    int length = Array.getLength(array);
    List<Object> items = new ArrayList();
    for (int i = 0; i < length; i++) {
      items.add(Array.get(array, i));
    }
    return ImmutableListToString.toStringV2(
        (ImmutableList<String>) (ImmutableList<?>) ImmutableListUsingList.wrap(items));
  }

  private static boolean matchesAnyPrefix(Field field, String... exclude) {
    for (String excludePrefix : exclude) {
      if (field.getName().startsWith(excludePrefix)) {
        return true;
      }
    }
    return false;
  }
}
