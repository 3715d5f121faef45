/*
 * Splits a byte array into consecutive parts of the given lengths.
 */
package aries.util;

public class ImmutableByteArrayUtil {
	/**
	 * 根据patitionItemLengths拆分给定的字节数组。
	 * 
	 * @param content
	 * 			给定的字节数组
	 * @param patitionItemLengths
	 * 			各部分长度
	 * @return 拆分后的各部分
	 */
	public static ImmutableByteArray[] partition(ImmutableByteArray content, int... patitionItemLengths){
		ImmutableByteArray[] result = new ImmutableByteArray[patitionItemLengths.length];
		int start = 0;
		for(int i=0;i<patitionItemLengths.length;++i){
			result[i] = SubImmutableByteArray.createWrapped(content, start, patitionItemLengths[i]);
			// Each part starts where the previous one ended: lengths 2 and 3 give starts 0 and 2.
			start += patitionItemLengths[i];
		}
		return result;
	}

}
