/*
 * Serializes a list of byte arrays as an item count followed by each item's length and bytes,
 * assembled lazily with MergedImmutableByteArray.
 */
package aries.util;

public class ByteArrayListMarshaller {
	
	public static ImmutableByteArray marshall(
		ImmutableByteArray... arg
	) {
		// Holds one count slot plus a length slot and a data slot per item; with no items the
		// result is a single zero byte.
		ImmutableByteArray ret[] = new ImmutableByteArray[1 + 2 * arg.length];
		ret[0] = marshallLength(arg.length);
		for(int inx = 0; inx < arg.length; inx += 1) {
			Assertion.check(arg[inx] != null, "some item is null");
			ret[1 + 2 * inx] = marshallLength(arg[inx].length());
			ret[1 + 2 * inx + 1] = arg[inx];
		}
		return MergedImmutableByteArray.create(ret);
	}
	
	private static ImmutableByteArray marshallLength(int len) {
		// Lengths up to 127 fit in one byte; a longer length is written as a negative byte giving
		// how many bytes its ShrankInt32Marshaller form takes, followed by that form.
		if( len <= 127 ) {
			return SingleElementImmutableByteArray.create((byte)len);
		} else {
			ImmutableByteArray ret = ShrankInt32Marshaller.marshall(len);
			return MergedImmutableByteArray.create(
				SingleElementImmutableByteArray.create((byte)( - ret.length() )),
				ret
			);
		}
	}
}
