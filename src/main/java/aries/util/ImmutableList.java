/*
 * Read-only indexed list: item count plus lookup by position.
 */
package aries.util;

/**
 * 不可变列表的最基础接口。
 */
public interface ImmutableList<T>{
	int getCount();
	
	T getItem(int index);
}
