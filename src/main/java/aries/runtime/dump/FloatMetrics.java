/*
 * Wraps a float array and returns its first five entries by position. Each getter returns 0 unless
 * the array is non-null with at least five elements.
 */
package aries.runtime.dump;

public class FloatMetrics {

	public float[] values = null;

	public FloatMetrics(float[] values) {
		this.values = values;
	}

	public float getFirst() {
		if (!hasFullData()) {
			return 0;
		}
		return values[0];
	}

	public float getSecond() {
		if (!hasFullData()) {
			return 0;
		}
		return values[1];
	}

	public float getThird() {
		if (!hasFullData()) {
			return 0;
		}
		return values[2];
	}

	public float getFourth() {
		if (!hasFullData()) {
			return 0;
		}
		return values[3];
	}

	public float getFifth() {
		if (!hasFullData()) {
			return 0;
		}
		return values[4];
	}

	/**
	 * Sum of the first four values, without a length check.
	 */
	public float sumFirstFour() {

		// Unlike the getters, this throws on a null array or on fewer than four values.
		return values[0] + values[1] + values[2] + values[3];

	}

	private boolean hasFullData() {
		return (values != null && values.length >= 5);
	}
}
