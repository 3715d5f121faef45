/*
 * Presents an Object array or varargs as an ImmutableList backed by that array.
 */
package aries.util;

public class ImmutableListUsingArray {
	/**
	 * A single Object[] argument becomes the backing array itself.
	 */
	public static ImmutableList wrap(final Object... immutableArray){
		return new ImmutableList(){
			@Override
			public int getCount() {
				return immutableArray.length;
			}

			@Override
			public Object getItem(int index) {
				return immutableArray[index];
			}
			
			public String toString(){
				return ImmutableListToString.toStringV2(this);
			}
		};
	}
}
