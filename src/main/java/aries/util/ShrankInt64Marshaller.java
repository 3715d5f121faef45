/*
 * Picks the smallest byte count from 0 to 8 whose BigEndianIntMarshaller range holds the value. It
 * encodes with that many bytes, using cached arrays for small values.
 */
package aries.util;

public class ShrankInt64Marshaller {
  public static ImmutableByteArray marshall(long value) {
    for (int i = 0; i <= 8; i++) {
      if (BigEndianIntMarshaller.calcMin(i) <= value
          && value <= BigEndianIntMarshaller.calcMax(i)) {
        return SmallValueCachedBigEndianIntMarshaller.marshall(value, i);
      }
    }
    throw new RuntimeException();
  }
}
