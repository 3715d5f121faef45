package aries.base.vm;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Counts the bytes read from a socket; keeps the reading stack when one is asked for. */
public class SocketInputStream extends FilterInputStream implements SocketStream {
	public volatile long bytes;
	public StackTraceElement[] stack;
	public boolean newStack;

	public SocketInputStream(InputStream in) {
		super(in);
	}

	public int read() throws IOException {
		int b = in.read();
		if (b >= 0) {
			count(1);
		}
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		if (n > 0) {
			count(n);
		}
		return n;
	}

	private void count(int n) {
		bytes += n;
		if (newStack) {
			newStack = false;
			stack = Thread.currentThread().getStackTrace();
		}
	}
}
