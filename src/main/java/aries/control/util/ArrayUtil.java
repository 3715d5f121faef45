/*
 * Linear search helper that reports whether an array holds an element equal to a given value.
 */
package aries.control.util;

public class ArrayUtil {

    private ArrayUtil() {

    }

    public static boolean contains(Object[] values, Object value) {
        for (Object v : values) {
            if (v.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
