/*
 * Read-only byte sequence with indexed access, length and range visiting.
 */
package aries.util;

public interface ImmutableByteArray{
    byte get(int index);
    int length();
    void iterate(int startIndex, int endIndex, ByteArrayVisitor visitor);
}
