package aries.base.vm;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Counts the bytes written to a socket; keeps the writing stack when one is asked for. */
public class SocketOutputStream extends FilterOutputStream implements SocketStream {
	public volatile long bytes;
	public StackTraceElement[] stack;
	public boolean newStack;

	public SocketOutputStream(OutputStream out) {
		super(out);
	}

	public void write(int b) throws IOException {
		out.write(b);
		count(1);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		count(len);
	}

	private void count(int n) {
		bytes += n;
		if (newStack) {
			newStack = false;
			stack = Thread.currentThread().getStackTrace();
		}
	}
}
