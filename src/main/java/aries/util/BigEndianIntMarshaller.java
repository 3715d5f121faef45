/*
 * Writes a long as a fixed number of big-endian two's-complement bytes, exposed lazily as an
 * ImmutableByteArray after checking that the value fits.
 */
package aries.util;

public class BigEndianIntMarshaller {
	
	/**
	 * Zero bytes is special-cased because Java masks the shift count 8*0-1 to 63, so the range for
	 * zero bytes is 0..0.
	 */
	public static long calcMin(int nrBytes) {
		return nrBytes == 0 ? 0 : calcMinimum(nrBytes);
	}
	public static long calcMax(int nrBytes) {
		return nrBytes == 0 ? 0 : ~calcMinimum(nrBytes);
	}
	public static ImmutableByteArray marshall(long arg, final int nrBytes) {
		Assertion.check(arg <= calcMax(nrBytes));
		Assertion.check(arg >= calcMin(nrBytes));
		final long nonNegative = arg >= 0 ? arg : arg | calcMinimum(nrBytes);
		return new ImmutableByteArray() {
			public int length() {
				return nrBytes;
			}
			public void iterate(
				int begin,
				int end,
				ByteArrayVisitor visitor
			) {
				for(int inx = begin; inx < end; inx += 1) {
					visitor.visit(get(inx));
				}
			}
			public byte get(int inx) {
				Assertion.check(inx < nrBytes);
				// Byte inx takes bits from the most significant end: for -2 in two bytes, inx 0
				// gives 0xFF and inx 1 gives 0xFE.
				return (byte)(0xFF & (nonNegative >> (8 * (nrBytes - 1 - inx))));
			}
			public String toString() {
				return ImmutableByteArrayToString.toStringV2(this);
			}
		};
	}
	public static long calcMinimum(int nrBytes) {
		// All ones shifted left by 8n-1 gives -2^(8n-1); for n = 2 that is -32768, and its
		// complement, 32767, is the maximum.
		return 0xFFFFFFFFFFFFFFFFL << (8 * nrBytes - 1);
	}
}
