/*
 * Renders an ImmutableList's items joined by a splitter, with comma as the default.
 */
package aries.util;

public class ImmutableListToString {
	public static String toString(ImmutableList immutableList){
		return toString(immutableList, ",");
	}
	
	public static String toString(ImmutableList immutableList, String splitter){
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<immutableList.getCount();++i){
			if(i>0)
				sb.append(splitter);
			
			sb.append(immutableList.getItem(i));
		}
		
		return sb.toString();
	}
	
	public static String toStringV2(ImmutableList immutableList){
		// The parenthesised form: items a and b give (a,b), and an empty list gives ().
		return "(" + toString(immutableList, ",") + ")";
	}
}
