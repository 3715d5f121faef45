/*
 * Encodes an int with the 64-bit shrinking encoding and exposes the same through a Marshaller
 * instance.
 */
package aries.util;

public class ShrankInt32Marshaller {
  public static final Marshaller INSTANCE =
      new Marshaller() {
        public ImmutableByteArray marshall(Integer value) {
          return ShrankInt32Marshaller.marshall(value);
        }

        public ImmutableByteArray marshall(Object value) {
          // A non-Integer argument throws ClassCastException, and null throws NullPointerException
          // on unboxing.
          return this.marshall((Integer) value);
        }
      };

  public static ImmutableByteArray marshall(int value) {
    return ShrankInt64Marshaller.marshall(value);
  }
}
