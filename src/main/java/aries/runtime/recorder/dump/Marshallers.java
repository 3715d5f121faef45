/*
 * Static shortcuts that serialize single values into ImmutableByteArray. Each method forwards its
 * argument to one marshaller in aries.util and returns that marshaller's result unchanged. The
 * plain and "Shrank" variants for 32-bit and 64-bit integers go to different marshallers, so the
 * two are not interchangeable in an encoded stream.
 */
package aries.runtime.recorder.dump;

import aries.util.ImmutableByteArray;

public class Marshallers {
	/**
	 * Varargs let callers pass already-marshalled pieces one by one or as an array.
	 */
	public static ImmutableByteArray marshallByteArrayList(final ImmutableByteArray... datas) {
		return aries.util.ByteArrayListMarshaller.marshall(datas);
	}
	
	public static ImmutableByteArray marshallString(final String data) {
		return aries.util.StringMarshaller.INSTANCE.marshall(data);
	}
	
	public static ImmutableByteArray marshallShrankInt32(final int data) {
		return aries.util.ShrankInt32Marshaller.marshall(data);
	}
	
	public static ImmutableByteArray marshallFloat32(final float data) {
		return aries.util.Float32Marshaller.marshall(data);
	}

	public static ImmutableByteArray marshallInt32(final int data) {
		return aries.util.Int32Marshaller.marshall(data);
	}
	
	public static ImmutableByteArray marshallInt64(final long data) {
		return aries.util.Int64Marshaller.marshall(data);
	}
	
	public static ImmutableByteArray marshallShrankInt64(final long data) {
		return aries.util.ShrankInt64Marshaller.marshall(data);
	}
	
	public static ImmutableByteArray marshallInt16(final short data) {
		return aries.util.Int16Marshaller.marshall(data);
	}
	
	public static ImmutableByteArray marshallByte(final byte data) {
		return aries.util.ByteMarshaller.marshall(data);
	}
	
	public static ImmutableByteArray marshallBytes(final byte[] data) {
		return aries.util.BytesMarshaller.INSTANCE.marshall(data);
	}
	
	/**
	 * Booleans go through the Shrank marshaller; no plain boolean variant is offered.
	 */
	public static ImmutableByteArray marshallBoolean(final boolean data) {
		return aries.util.ShrankBooleanMarshaller.marshall(data);
	}
}
