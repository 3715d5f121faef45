/*
 * Creates a view of length bytes of base starting at offset. get shifts the index by offset
 * without checking it against length, and no bytes are copied.
 */
package aries.util;

public class SubImmutableByteArray {
  public static ImmutableByteArray createWrapped(
      final ImmutableByteArray base, final int offset, final int length) {
    return new ImmutableByteArray() {
      public byte get(int index) {
        return base.get(offset + index);
      }

      public int length() {
        return length;
      }

      public void iterate(int startIndex, int endIndex, ByteArrayVisitor visitor) {
        base.iterate(offset + startIndex, offset + endIndex, visitor);
      }

      public String toString() {
        return ImmutableByteArrayToString.toStringV2(this);
      }
    };
  }
}
