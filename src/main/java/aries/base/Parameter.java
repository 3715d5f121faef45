/*
 * Holds one hooked call's arguments in a fixed-size array, boxing primitives through the typed set
 * overloads, together with the receiver, the first String argument and an order string. Readers go
 * through get, which checks bounds, or getValues, which exposes the array itself. The static
 * toObject overloads box a single value without touching any instance.
 */
package aries.base;

/**
 * The arguments of a hooked call, built by the injected code
 * (ASMCommon.pushParameterObject): new Parameter(count), setThis, set /
 * setFirstString per argument, setParamOrder; toObject boxes a return value.
 */
public class Parameter {

	/**
	 * Length fixed at construction; a slot never set stays null, so get cannot tell an unset slot
	 * from a null argument.
	 */
	private final Object[] values;
	/**
	 * Null until setThis is called.
	 */
	private Object self;
	private String firstString;
	private String paramOrder;

	public Parameter(int size) {
		this.values = new Object[size];
	}

	public void setThis(Object self) {
		this.self = self;
	}

	public Object getThis() {
		return self;
	}

	/**
	 * Unlike get, no bounds check: an index outside 0..size-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void set(int index, int value) {
		values[index] = Integer.valueOf(value);
	}

	public void set(int index, boolean value) {
		values[index] = Boolean.valueOf(value);
	}

	public void set(int index, byte value) {
		values[index] = Byte.valueOf(value);
	}

	public void set(int index, char value) {
		values[index] = Character.valueOf(value);
	}

	public void set(int index, short value) {
		values[index] = Short.valueOf(value);
	}

	public void set(int index, float value) {
		values[index] = Float.valueOf(value);
	}

	public void set(int index, long value) {
		values[index] = Long.valueOf(value);
	}

	public void set(int index, double value) {
		values[index] = Double.valueOf(value);
	}

	public void set(int index, Object value) {
		values[index] = value;
	}

	/** The first String argument: kept as the value and as the first string. */
	public void setFirstString(int index, String value) {
		// Both fields get the same object, so get(index) and getFirstString agree; a second call
		// replaces firstString, the last call winning.
		values[index] = value;
		firstString = value;
	}

	public String getFirstString() {
		return firstString;
	}

	public void setParamOrder(String paramOrder) {
		this.paramOrder = paramOrder;
	}

	public String getParamOrder() {
		return paramOrder;
	}

	/** The argument at index (from 0), or null when there is none. */
	public Object get(int index) {
		// With size 3, get(3) and get(-1) both return null instead of throwing.
		if (index < 0 || index >= values.length) {
			return null;
		}
		return values[index];
	}

	/**
	 * The internal array, not a copy: writes through it change what get returns.
	 */
	public Object[] getValues() {
		return values;
	}

	public int size() {
		return values.length;
	}

	public boolean isEmpty() {
		return values.length == 0;
	}

	/**
	 * Static and stateless, so any caller can box a primitive return value without a Parameter.
	 */
	public static Object toObject(int value) {
		return Integer.valueOf(value);
	}

	public static Object toObject(boolean value) {
		return Boolean.valueOf(value);
	}

	public static Object toObject(byte value) {
		return Byte.valueOf(value);
	}

	public static Object toObject(char value) {
		return Character.valueOf(value);
	}

	public static Object toObject(short value) {
		return Short.valueOf(value);
	}

	public static Object toObject(float value) {
		return Float.valueOf(value);
	}

	public static Object toObject(long value) {
		return Long.valueOf(value);
	}

	public static Object toObject(double value) {
		return Double.valueOf(value);
	}
}
