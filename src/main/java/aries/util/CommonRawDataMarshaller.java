/*
 * Pieces shared by several raw data types.
 */
package aries.util;

public class CommonRawDataMarshaller {
	/**
	 * The error detail: a two-item list of the kind and the stack id, each in its shrank form.
	 */
	public static ImmutableByteArray marshallErrorDetail(short kind, int stackId) {
		return ByteArrayListMarshaller.marshall(
			ShrankInt16Marshaller.marshall(kind),
			ShrankInt32Marshaller.marshall(stackId));
	}
}
