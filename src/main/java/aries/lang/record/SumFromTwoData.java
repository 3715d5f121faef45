/*
 * Combines two calc-flag values looked up by two keys, treating -1 as missing. It returns -1 when
 * either key has a positive value but a -1 flag.
 */
package aries.lang.record;

import aries.util.Function;

public class SumFromTwoData {
	
	public static long calcOrN1V2(Object key1, Object key2, Function valueFunction, Function calcFlagFunction) {
		// Casting an Object to long unboxes a Long, so calcFlagFunction must return Long or a
		// ClassCastException is thrown.
		long averageElapsedTimeCalcFlag1 = (long)calcFlagFunction.get(key1);
		long averageElapsedTimeCalcFlag2 = (long)calcFlagFunction.get(key2);
		
		long calc1 = (long)valueFunction.get(key1);
		long calc2 = (long)valueFunction.get(key2);
		
		return sumIfValid(calc1, averageElapsedTimeCalcFlag1,calc2, averageElapsedTimeCalcFlag2);
	}

	public static long calcOrN1(Object key1, Object key2, Function valueFunction, Function calcFlagFunction) {
		long averageElapsedTimeCalcFlag1 = (long)calcFlagFunction.get(key1);
		long averageElapsedTimeCalcFlag2 = (long)calcFlagFunction.get(key2);
		
		// Unlike calcOrN1V2, this variant expects valueFunction to return Integer.
		int calc1 = (int)valueFunction.get(key1);
		int calc2 = (int)valueFunction.get(key2);
		
		return sumIfValid(calc1, averageElapsedTimeCalcFlag1,calc2, averageElapsedTimeCalcFlag2);
	}

	private static long sumIfValid(long calc1, long calcFlag1, long calc2, long calcFlag2) {
		
		if(isPartial(calc1, calcFlag1) || isPartial(calc2, calcFlag2)) {
			return -1;
		}
		
		return sumValues(calcFlag1, calcFlag2);
		
	}
	
	private static boolean isPartial(long calc, long calcFlag) {
		// For example, value 3 with flag -1 is partial and makes the whole result -1, while value
		// 0 with flag -1 is not partial.
		return calc > 0 && calcFlag == -1;
	}

	private static long sumValues(long calcFlag1, long calcFlag2) {
		// The result is built from the flags, not the values: flags 5 and -1 give 5, flags 5 and 7
		// give 12, and two -1 flags give -1.
		if(calcFlag2 == -1) {
			return calcFlag1;
		} else if (calcFlag1 == -1) {
			return calcFlag2;
		}
		return calcFlag1 + calcFlag2;
	}

}
