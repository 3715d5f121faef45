/*
 * Encodes false as the empty array and true as the single byte 1.
 */
package aries.util;

public class ShrankBooleanMarshaller {
  public static ImmutableByteArray marshall(boolean value) {
    byte byteValue = (byte) (value ? 1 : 0);
    return ShrankByteMarshaller.marshall(byteValue);
  }
}
