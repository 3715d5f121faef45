/*
 * Zero becomes the shared empty array; any other byte becomes a cached one-byte array.
 */
package aries.util;

public class ShrankByteMarshaller {
  public static ImmutableByteArray marshall(byte value) {
    if (value == 0) {
      return EmptyImmutableByteArray.INSTANCE;
    }
    return SingleElementImmutableByteArray.create(value);
  }
}
