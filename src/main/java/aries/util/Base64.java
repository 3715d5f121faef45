/*
 * Encodes bytes to Base64 text with '=' padding and decodes such text back to bytes. Both
 * directions use two lookup tables built in the static block: ENCODE_TABLE maps 6-bit values to
 * characters, and DECODE_TABLE maps ASCII codes below 128 to 6-bit values or -1. encode handles
 * whole three-byte groups in a loop, then one or two trailing bytes. decode strips whitespace in
 * place, checks the group count, then handles the last four-character group separately to account
 * for padding.
 */
package aries.util;

public final class Base64 {

    private static final int ASCII_LIMIT = 128;
	private static final int ALPHABET_SIZE = 64;
	/**
	 * 64/8*3 evaluates to 24, the bits in one three-byte group; TWO_BYTE_BITS is therefore 16.
	 */
	private static final int BITS_PER_GROUP = 64 / 8 * 3;
	private static final int BITS_PER_BYTE = 8;
	private static final int TWO_BYTE_BITS = BITS_PER_GROUP - BITS_PER_BYTE;
	private static final int CHARS_PER_GROUP = 4;

	protected static boolean isWhiteSpace(char octect)
	{
		return octect == ' ' || octect == '\r' || octect == '\n' || octect == '\t';
	}
	protected static boolean isPad(char octect)
	{
		return octect == '=';
	}
   	protected static boolean isData(char octect)
	{
		// Characters at or above 128 are rejected before indexing DECODE_TABLE, which has only 128
		// entries.
		return octect < ASCII_LIMIT && DECODE_TABLE[octect] != -1;
	}
   	protected static boolean isBase64(char octect)
	{
		return isWhiteSpace(octect) || isPad(octect) || isData(octect);
	}
	

	public static String encode(byte[] raw)
	{
		if( raw == null )
			return null;
		
		int totalBits = raw.length * BITS_PER_BYTE;
		if (totalBits == 0) return "";
		// Leftover bits are 0, 8 or 16; for a 4-byte input, totalBits 32 gives one triplet and
		// bitsRem 8, so two groups and eight output characters.
		int bitsRem = totalBits % BITS_PER_GROUP;
		int nrTriplets = totalBits / BITS_PER_GROUP;
		int nrGroups = nrTriplets;
		if(bitsRem != 0) ++ nrGroups;
		char encoded[] = new char[nrGroups * CHARS_PER_GROUP];
		byte b0=0, b1=0, b2=0;
		byte val0=0, val1=0, val2=0, val3=0;
		byte val00=0, val11=0, val22=0;
		int nrData = 0;
		int nrEncoded = 0;
		for(int rem = 0; rem < nrTriplets; ++ rem) {
			b0 = raw[nrData++];
			b1 = raw[nrData++];
			b2 = raw[nrData++];
			val2 = (byte)(0xF & b1);
			val0 = (byte)(0x3 & b0);
			// Shifting a negative byte sign-extends it, so the XOR clears the copied high bits;
			// for b0 = -1 the shift gives all ones, and the XOR and mask leave 63.
			val00 = ( 0x80 & b0 ) == 0 ? (byte)(0xFF & b0 >> 2) : (byte)( 0xFF & ( b0 >> 2 ^ 0xC0 ) );
			val11 = ( 0x80 & b1 ) == 0 ? (byte)(0xFF & b1 >> 4) : (byte)( 0xFF & ( b1 >> 4 ^ 0xF0 ) );
			val22 = ( 0x80 & b2 ) == 0 ? (byte)(0xFF & b2 >> 6) : (byte)( 0xFF & ( b2 >> 6 ^ 0xFC ) );
			encoded[nrEncoded++] = ENCODE_TABLE[val00];
			// The second character joins b0's low two bits, moved to bits 4-5, with b1's high
			// nibble; the third joins b1's low nibble with b2's top two bits.
			encoded[nrEncoded++] = ENCODE_TABLE[val11 | ( val0 << 4 )];
			encoded[nrEncoded++] = ENCODE_TABLE[( val2 << 2 ) | val22];
			encoded[nrEncoded++] = ENCODE_TABLE[b2 & 0x3F];
		}
		// One leftover byte yields two characters and two pads, with the second character carrying
		// only b0's low two bits.
		if(bitsRem == BITS_PER_BYTE)
		{
			b0 = raw[nrData];
			val0 = (byte)(0x3 & b0);
			val00 = ( 0x80 & b0 ) == 0 ? (byte) ( 0xFF & b0 >> 2) : 
				(byte)(0xFF & ( b0 >> 2 ^ 0xC0));
			encoded[nrEncoded++] = ENCODE_TABLE[val00];
			encoded[nrEncoded++] = ENCODE_TABLE[val0 << 4];
			encoded[nrEncoded++] = PAD_CHAR;
			encoded[nrEncoded++] = PAD_CHAR;
		}
		else if(bitsRem == TWO_BYTE_BITS)
		{
			b0 = raw[nrData];
			b1 = raw[nrData + 1];
			val2 = (byte)(0xF & b1);
			val0 = (byte)(0x3 & b0);
			val00 = ( 0x80 & b0 ) == 0 ? (byte)(0xFF & b0 >> 2) : 
				(byte)(0xFF & ( b0 >> 2 ^ 0xC0) );
			val11 = ( 0x80 & b1 ) == 0 ? (byte)(0xFF & b1 >> 4) : 
				(byte)(0xFF & ( b1 >> 4 ^ 0xF0) );
			encoded[nrEncoded++] = ENCODE_TABLE[val00];
			encoded[nrEncoded++] = ENCODE_TABLE[val11 | ( val0 << 4 )];
			encoded[nrEncoded++] = ENCODE_TABLE[val2 << 2];
			encoded[nrEncoded++] = PAD_CHAR;
		}
		return new String(encoded);
	}
	
	public static byte[] decode(String s) throws Exception
	{
		if( s == null )
			return null;
		
		char data[] = s.toCharArray();
		
		// Whitespace may appear anywhere; the count left after removing it must be a multiple of
		// four, or the input is rejected.
		int len = removeWhiteSpace(data);
		if( len % CHARS_PER_GROUP != 0 ) {
			throw new Exception("decoding.divisible.four");
		}
		int nrGroups = len / CHARS_PER_GROUP;
		if( nrGroups == 0 )
			return new byte[0];
		
		int PAD0 = 0, PAD1 = 0, PAD2 = 0, PAD3 = 0, PAD4 = 0, PAD5 = 0, PAD6 = 0, PAD7 = 0;
		int rem = 0, nrData = 0, nrDecoded = 0;
		char d0 = '\0', d1 = '\0', d2 = '\0', d3 = '\0';
		byte val0, val1, val2, val3;
		byte decoded[] = new byte[nrGroups * 3];
		// Every group except the last must be four data characters, so padding is accepted only in
		// the final group.
		for(rem = 0; rem < nrGroups - 1; ++ rem)
		{
			d0 = data[nrData++];
			d1 = data[nrData++];
			d2 = data[nrData++];
			d3 = data[nrData++];
			if(!isData(d0) || !isData(d1) || !isData(d2) || !isData(d3))
				throw new Exception("decoding.general");
			val0 = DECODE_TABLE[d0];
			val1 = DECODE_TABLE[d1];
			val2 = DECODE_TABLE[d2];
			val3 = DECODE_TABLE[d3];
			decoded[nrDecoded++] = (byte)(( val0 << 2 ) | ( val1 >> 4 ));
			decoded[nrDecoded++] = (byte)(( ( val1 & 0xF ) << 4 ) | (( val2 >> 2 ) & 0xF));
			decoded[nrDecoded++] = (byte)( ( val2 << 6 ) | val3 );
		}

		d0 = data[nrData++];
		d1 = data[nrData++];
		if(!isData(d0) || !isData(d1))
			throw new Exception("decoding.general");
		val0 = DECODE_TABLE[d0];
		val1 = DECODE_TABLE[d1];
		
		d2 = data[nrData++];
		d3 = data[nrData++];
		if(isData(d2) && isData(d3))
		{
			val2 = DECODE_TABLE[d2];
			val3 = DECODE_TABLE[d3];
			decoded[nrDecoded++] = (byte)( ( val0 << 2 ) | ( val1 >> 4 ) );
			decoded[nrDecoded++] = (byte)(( ( val1 & 0xF ) << 4 ) | (( val2 >> 2 ) & 0xF));
			decoded[nrDecoded++] = (byte)( ( val2 << 6 ) | val3 );

			return decoded;
		}
		else if(isPad(d2) && isPad(d3))
		{
			// With two pads, the low four bits of the second character must be zero because they
			// carry no output bits; for example, values 16 and 16 give one byte, (16 << 2) | (16
			// >> 4) = 65.
			if((val1 & 0xF) != 0) 
				throw new Exception("decoding.general");
			// rem now equals nrGroups - 1, so rem * 3 bytes come from earlier groups and nrDecoded
			// points just past them.
			byte realDecoded[] = new byte[( rem * 3 ) + 1];
			System.arraycopy(decoded, 0, realDecoded, 0, rem * 3);
			realDecoded[nrDecoded] = (byte)(( val0 << 2 ) | ( val1 >> 4 ));
			return realDecoded;
		}
		else if(!isPad(d2) && isPad(d3))
		{
			val2 = DECODE_TABLE[d2];
			// With one pad, the low two bits of the third character must be zero.
			if((val2 & 3) != 0)
				throw new Exception("decoding.general");
			byte realDecoded[] = new byte[(rem * 3) + 2];
			System.arraycopy(decoded, 0, realDecoded, 0, rem * 3);
			realDecoded[nrDecoded++] = (byte)(( val0 << 2 ) | ( val1 >> 4 ));
			realDecoded[nrDecoded] = (byte)(( ( val1 & 0xF ) << 4 ) | (( val2 >> 2 ) & 0xF));
			return realDecoded;
		} else
		{
			throw new Exception("decoding.general");
		}
	}
	
	/**
	 * Moves the non-whitespace characters to the front of the same array and returns how many
	 * there are; entries beyond that count are left as they were.
	 */
	protected static int removeWhiteSpace(char data[])
	{
		if(data == null)
			return 0;

		int newSize = 0, len = data.length;
		for(int i = 0; i < len; i ++)
			if(!isWhiteSpace(data[i]))
				data[newSize++] = data[i];

		return newSize;
	}
	
	private static final char ENCODE_TABLE[];
	private static final byte DECODE_TABLE[];
	private static final char PAD_CHAR = '=';

	static {
		// Every entry starts at -1, so only alphabet characters count as data.
		DECODE_TABLE = new byte[ASCII_LIMIT];
		for(int idx = 0; idx < ASCII_LIMIT; ++ idx)
			DECODE_TABLE[idx] = -1;

		// Codes 65-90 map to 0-25, 97-122 to 26-51, 48-57 to 52-61, and 43 and 47 to 62 and 63,
		// mirroring ENCODE_TABLE.
		for(int idx = 90; idx >= 65; idx--)
			DECODE_TABLE[idx] = (byte)(idx - 65);

		for(int idx = 122; idx >= 97; idx--)
			DECODE_TABLE[idx] = (byte)(idx - 97 + 26);

		for(int idx = 57; idx >= 48; idx--)
			DECODE_TABLE[idx] = (byte)(idx - 48 + 52);

		DECODE_TABLE[43] = 62;
		DECODE_TABLE[47] = 63;
		ENCODE_TABLE = new char[ALPHABET_SIZE];
		int idx = 0;
		for(int chr = 0; chr <= 25; ++ idx, ++ chr)
			ENCODE_TABLE[idx] = (char)(65 + chr);

		for(int chr = 0; chr <= 25; ++ idx, ++ chr)
			ENCODE_TABLE[idx] = (char)(97 + chr);

		for(int chr = 0; chr <= 9; ++ idx, ++ chr)
			ENCODE_TABLE[idx] = (char)(48 + chr);

		ENCODE_TABLE[idx] = '+';
		ENCODE_TABLE[idx + 1] = '/';
	}
}
