/*
 * Presents a java.util.List as an ImmutableList that reads the list on every call, so the count
 * and items follow its changes.
 */
package aries.util;

import java.util.List;

public class ImmutableListUsingList {
	@SuppressWarnings("unchecked")
	public static ImmutableList wrap(final List immutableList){
		return new ImmutableList(){
			@Override
			public int getCount() {
				return immutableList.size();
			}

			@Override
			public Object getItem(int index) {
				return immutableList.get(index);
			}
			
			public String toString(){
				return ImmutableListToString.toStringV2(this);
			}
		};
	}
}
