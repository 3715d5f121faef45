/*
 * File helpers; close ignores null and errors.
 */
package aries.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** the rest of the stream; the stream is not closed */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[4096];
		int n;
		// Reads up to 4096 bytes at a time until read returns -1, appending each chunk to out.
		while ((n = in.read(buff)) >= 0)
			out.write(buff, 0, n);
		return out.toByteArray();
	}

	public static void save(String fileName, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(fileName);
		// The finally block closes the file even when write throws; an existing file is
		// overwritten.
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public static void ensureDirectoryExist(String dir) {
		File f = new File(dir);
		// mkdirs also creates any missing parent directories.
		if (!f.isDirectory())
			f.mkdirs();
	}

	public static String replaceWindowsSeparator(String path) {
		// Only backslashes change, so "C:\a\b" becomes "C:/a/b".
		return path.replace('\\', '/');
	}
}
