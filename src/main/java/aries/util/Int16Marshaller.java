/*
 * Marshalls short values by passing them, with the argument 2, to
 * SmallValueCachedBigEndianIntMarshaller; INSTANCE adapts this to Marshaller.
 */
package aries.util;

public class Int16Marshaller {
	public static final Marshaller INSTANCE = new Marshaller(){
		public ImmutableByteArray marshall(Short value) {
			return Int16Marshaller.marshall(value);
		}

		@Override
		public ImmutableByteArray marshall(Object obj) {
			// The cast selects the Short overload; a null obj throws on unboxing.
			return marshall((Short)obj);
		}
	};

	public static ImmutableByteArray marshall(short value) {
		return SmallValueCachedBigEndianIntMarshaller.marshall(value, 2);
	}
}
