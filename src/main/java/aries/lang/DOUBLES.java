/*
 * A double array written as a 4-byte count, then each element's 8-byte bit pattern; read sizes a
 * fresh array from the count.
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class DOUBLES extends NUMBERA {

	public double[] value;

	public DOUBLES(int n) {
		this.value = new double[n];
	}

	public double get(int i) {
		return value[i];
	}

	public void set(int i, double v) {
		value[i] = v;
	}

	public int length() {
		return value.length;
	}

	/**
	 * Truncates toward zero, so 2.5 gives 2.
	 */
	public long longValue(int i) {
		return (long) value[i];
	}

	/**
	 * Overrides NUMBERA's default, which goes through longValue and would print 2.5 as "2"; here
	 * it prints "2.5".
	 */
	public String stringValue(int i) {
		return String.valueOf(value[i]);
	}

	public byte getType() {
		return TypeUtil.DOUBLES;
	}

	void write(OutputStream out) throws IOException {
		TcpUtil.setint(out, value.length);
		for (int i = 0; i < value.length; i++) {
			TcpUtil.setlong(out, Double.doubleToLongBits(value[i]));
		}
	}

	void read(InputStream in) {
		value = new double[TcpUtil.getint(in)];
		for (int i = 0; i < value.length; i++) {
			value[i] = Double.longBitsToDouble(TcpUtil.getlong(in));
		}
	}

	public String toString() {
		return Arrays.toString(value);
	}
}
