/*
 * Widens the value to long and uses the 64-bit shrinking encoding.
 */
package aries.util;

public class ShrankInt16Marshaller {
  public static ImmutableByteArray marshall(int value) {
    return ShrankInt64Marshaller.marshall(value);
  }
}
