/*
 * Callback contract for recording bound SQL parameters, either by position (index) or by name
 * (key), with clear dropping them.
 */
package aries.base.profile;

public interface IProfileSQLParameter {
	/**
	 * There are no byte, short or char overloads: such arguments widen to the int overload. A
	 * String picks the String overload, and any other reference type picks the Object one.
	 */
	void set(Object ctx, Object param, int index, boolean data);
	void set(Object ctx, Object param, int index, int data);
	void set(Object ctx, Object param, int index, float data);
	void set(Object ctx, Object param, int index, long data);
	void set(Object ctx, Object param, int index, double data);
	void set(Object ctx, Object param, int index, String data);
	void set(Object ctx, Object param, int index, Object data);
	void set(Object ctx, Object param, String key, boolean data);
	void set(Object ctx, Object param, String key, int data);
	void set(Object ctx, Object param, String key, float data);
	void set(Object ctx, Object param, String key, long data);
	void set(Object ctx, Object param, String key, double data);
	void set(Object ctx, Object param, String key, String data);
	void set(Object ctx, Object param, String key, Object data);
	void clear(Object ctx, Object param);
}
