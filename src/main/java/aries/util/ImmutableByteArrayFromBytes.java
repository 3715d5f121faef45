/*
 * Wraps a byte array as an ImmutableByteArray that reads the array itself, not a copy.
 */
package aries.util;

public class ImmutableByteArrayFromBytes {
	public static ImmutableByteArray wrap(final byte[] immutableBytes){
		return new ImmutableByteArray(){
			@Override
			public byte get(int i) {
				return immutableBytes[i];
			}

			@Override
			public int length() {
				return immutableBytes.length;
			}

			@Override
			public void iterate(int startIndex, int endIndex, ByteArrayVisitor visitor) {
				// Visits from startIndex inclusive to endIndex exclusive; nothing is visited when
				// start is not below end.
				for(int i=startIndex;i<endIndex;++i)
					visitor.visit(immutableBytes[i]);
			}
			
			public String toString(){
				return ImmutableByteArrayToString.toStringV2(this);
			}
		};
	}
}
