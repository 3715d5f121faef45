/*
 * Renders an object as "[name=value, ...]" from its own declared fields, skipping names that start
 * with an excluded prefix ("$" by default). Fields are filtered first, then exposed as a read-only
 * list whose get reads and formats one field on demand. The reflective reads therefore happen
 * while PrettyString.collectionToString walks the list. newLine switches the separator from ", "
 * to a line break.
 */
package aries.util;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ObjectToStringV2 {
  public static String toString(Object target) {
    return toString(target, false);
  }

  public static String toString(Object target, boolean newLine) {
    return toString(target, newLine, new String[] { "$" });
  }

  public static String toString(Object target, String... exclude) {
    return toString(target, false, exclude);
  }

  public static String toString(Object _obj, boolean newLine, String... exclude) {
    try {
      final Field[] fields = fieldsExcluding(_obj, exclude);
      return "["
          + PrettyString.collectionToString(
              new AbstractList<String>() {
                public int size() {
                  return fields.length;
                }

                public String get(int index) {
                  try {
                    Field field = fields[index];
                    // Each entry is rebuilt as name=description on every access and nothing is
                    // cached, so a second walk of the list reads the field again.
                    return field.getName() + "=" + valueDescription(field);
                  } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                  }
                }

                private Object valueDescription(Field field) throws IllegalAccessException {
                  field.setAccessible(true);
                  Object value = field.get(_obj);
                  if (value instanceof ImmutableList) {
                    return ImmutableListToString.toStringV2((ImmutableList<?>) value);
                  } else {
                    return ArrayAsListAdjuster.adjust(field.get(_obj));
                  }
                }
              },
              newLine)
          + "]";
    } catch (Throwable $ex) {
      // Any Throwable, checked ones included, propagates as is rather than wrapped, through the
      // unchecked cast in sneakyThrow.
      throw sneakyThrow($ex);
    }
  }

  private static Field[] fieldsExcluding(Object target, String... exclude) {
    Field[] fields = target.getClass().getDeclaredFields();
    List<Field> includedFields = new ArrayList();
    for (Field field : fields) {
      if (matchesAnyPrefix(field, exclude)) {
        continue;
      }
      includedFields.add(field);
    }
    return includedFields.toArray(new Field[0]);
  }

  private static boolean matchesAnyPrefix(Field field, String[] exclude) {
    for (String excludePrefix : exclude) {
      if (field.getName().startsWith(excludePrefix)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The cast to T is erased, so it does no conversion at runtime; the RuntimeException return type
   * only lets callers write throw sneakyThrow(...).
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
