/*
 * Marshalls int values by passing them, with the argument 4, to
 * SmallValueCachedBigEndianIntMarshaller; INSTANCE adapts this to Marshaller.
 */
package aries.util;

public class Int32Marshaller {
	public static final Marshaller INSTANCE = new Marshaller(){
		public ImmutableByteArray marshall(Integer value) {
			return Int32Marshaller.marshall(value);
		}

		@Override
		public ImmutableByteArray marshall(Object obj) {
			// The cast selects the Integer overload; a null obj throws on unboxing.
			return marshall((Integer)obj);
		}
	};

	public static ImmutableByteArray marshall(int value) {
		return SmallValueCachedBigEndianIntMarshaller.marshall(value, 4);
	}
}
