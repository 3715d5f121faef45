/*
 * Encodes an integer in a given byte count. It returns prebuilt arrays for values from -1 to 100
 * and calls BigEndianIntMarshaller otherwise.
 */
package aries.util;

import aries.nio.FlattenImmutableByteArray;

public class SmallValueCachedBigEndianIntMarshaller {
  private static final int CACHE_MAX = 100;
  private static final int CACHE_MIN = -1;

  /**
   * Rows are indexed by value and columns by byte count 0 to 8; in NEGATIVE_CACHE, row 1 holds -1
   * and row 0 repeats 0.
   */
  private static final ImmutableByteArray[][] POSITIVE_CACHE =
      new ImmutableByteArray[101][9];
  private static final ImmutableByteArray[][] NEGATIVE_CACHE =
      new ImmutableByteArray[2][9];

  static {
    for (int value = 0; value <= CACHE_MAX; value++) {
      fillCache(value, POSITIVE_CACHE[value]);
    }
    for (int value = 0; value >= CACHE_MIN; value--) {
      fillCache(value, NEGATIVE_CACHE[-value]);
    }
  }

  private static void fillCache(int value, ImmutableByteArray[] cache) {
    for (int i = 0; i < cache.length; i++) {
      // Only byte counts whose range holds the value are filled and the rest stay null. Callers
      // therefore pass a count the value fits in, as ShrankInt64Marshaller does.
      if (BigEndianIntMarshaller.calcMin(i) <= (long) value
          && (long) value <= BigEndianIntMarshaller.calcMax(i)) {
        cache[i] =
            FlattenImmutableByteArray.create(BigEndianIntMarshaller.marshall(value, i));
      }
    }
  }

  public static ImmutableByteArray marshall(long value, int byteCount) {
    if (value >= 0) {
      if (value <= CACHE_MAX) {
        return POSITIVE_CACHE[(int) value][byteCount];
      }
    } else {
      if (value >= CACHE_MIN) {
        // For -1 this reads NEGATIVE_CACHE[1]; -2 falls through to a fresh encoding.
        return NEGATIVE_CACHE[(int) (-value)][byteCount];
      }
    }
    return BigEndianIntMarshaller.marshall(value, byteCount);
  }
}
