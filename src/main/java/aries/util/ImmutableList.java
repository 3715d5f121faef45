/*
 * Read-only indexed list: item count plus lookup by position.
 */
package aries.util;

/**
 * 不可变列表的最基础接口。
 */
public interface ImmutableList{
	int getCount();
	
	Object getItem(int index);
}
