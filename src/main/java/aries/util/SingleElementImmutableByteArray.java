/*
 * Keeps one shared one-byte array for each of the 256 byte values, built once at class load and
 * returned by create.
 */
package aries.util;

public class SingleElementImmutableByteArray {
  private static final ImmutableByteArray[] CACHE = new ImmutableByteArray[1 << 8];

  static {
    for (int value = 0; value < CACHE.length; value++) {
      // Slot k holds byte k - 128, so create maps byte -128 to slot 0 and byte 127 to slot 255.
      byte byteValue = (byte) (value - 128);
      CACHE[value] =
          new ImmutableByteArray() {
            public byte get(int index) {
              return byteValue;
            }

            public int length() {
              return 1;
            }

            public void iterate(int offset, int length, ByteArrayVisitor visitor) {
              if (length - offset == 1) {
                visitor.visit(byteValue);
              }
            }
          };
    }
  }

  public static ImmutableByteArray create(byte value) {
    return CACHE[value + 128];
  }
}
