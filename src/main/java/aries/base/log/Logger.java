/*
 * Writes timestamped lines, each tagged with a code, to a file whose name is worked out again on
 * every write from log_dir and log_rotation, so a rotating log moves to a new file when the day
 * changes. Each public method maps to a level (0 info, 1 debug, 2 trace). write checks that level
 * against the configuration, formats the line and appends it under the class lock. open replaces
 * the writer and prunes old rotated files once per day. The shared state (writer, current file
 * name, last opened day and per-code write times) is only touched while the Logger class lock is
 * held.
 */
package aries.base.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import aries.ProductConstants;
import aries.base.ThreadStack;
import aries.base.config.ConfigCache;

/**
 * The agent's log. Lines go to <code>&lt;log_dir&gt;/&lt;name&gt;_yyyyMMdd.log</code> (<code>&lt;name&gt;.log</code>
 * when log_rotation is false), in log_encoding; files older than log_max_age days are removed when a new day's file
 * opens. A third argument <code>true</code> also prints the line on the console; an <code>int</code> n writes a code at
 * most once every n seconds; a <code>byte</code> n writes only when log_level is at least n.
 * <p>
 * Levels: info is always written, debug when log_level &gt;= 1, trace when log_level &gt;= 2; debug_mode writes all.
 */
public class Logger {

	private static final String PREFIX = ProductConstants.NAME_TO_LOWERCASE;

	private static PrintWriter out;
	private static String fileName;
	private static String openedDay = "";
	/**
	 * Maps a message code to the time in milliseconds when it was last written; due reads and
	 * updates it for the interval overloads.
	 */
	private static final Map lastWritten = new HashMap();
	/**
	 * SimpleDateFormat is not thread-safe; both formats are used only while the Logger class lock
	 * is held.
	 */
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

	public static void info(Object message) {
		write(0, "I001", message, false);
	}

	public static void info(String code, Object message) {
		write(0, code, message, false);
	}

	public static void info(String code, Object message, boolean console) {
		write(0, code, message, console);
	}

	public static void info(String code, Object message, int intervalSeconds) {
		if (due(code, intervalSeconds))
			write(0, code, message, false);
	}

	/**
	 * Keeps the caller's code but writes at the given level, so info(code, msg, (byte) 2) is
	 * dropped unless log_level is at least 2 or debug_mode is on.
	 */
	public static void info(String code, Object message, byte level) {
		write(level, code, message, false);
	}

	public static void debug(Object message) {
		write(1, "I001", message, false);
	}

	public static void debug(String code, Object message) {
		write(1, code, message, false);
	}

	public static void debug(String code, Object message, int intervalSeconds) {
		// The level is checked before due, so a suppressed line records no write time that would
		// hold back the first line once the level is raised.
		if (isWritten(1) && due(code, intervalSeconds))
			write(1, code, message, false);
	}

	public static void trace(Object message) {
		write(2, "I001", message, false);
	}

	public static void trace(String code, Object message) {
		write(2, code, message, false);
	}

	public static void trace(String code, Object message, int intervalSeconds) {
		if (isWritten(2) && due(code, intervalSeconds))
			write(2, code, message, false);
	}

	public static boolean isInfo() {
		// Info lines are written at level 0, which isWritten always accepts.
		return true;
	}

	public static boolean isTrace() {
		return isWritten(2);
	}

	/** a sink for values a caller wants to ignore */
	public static void dummy(Throwable t) {
	}

	/** the log file now written, or null before the first line */
	public static synchronized String getFileName() {
		// Opens the current file when none has been chosen yet, so a name is returned even before
		// any line is written. A failed open still leaves the name set.
		if (fileName == null)
			open(logFileName());
		return fileName;
	}

	/** replaces the log's writer; null closes the log file */
	public static synchronized void set(PrintWriter writer) {
		// The old writer is closed only when a different writer is set; otherwise setting the same
		// writer again would close the one now in use.
		if (out != null && out != writer)
			out.close();
		out = writer;
		if (writer == null) {
			// Clearing the name and the day makes the next write reopen the configured file and
			// prune old files again.
			fileName = null;
			openedDay = "";
		}
	}

	private static boolean isWritten(int level) {
		if (level <= 0)
			return true;
		// Any failure while reading the configuration counts as not enabled, so debug and trace
		// lines are dropped instead of throwing into the caller.
		try {
			return ConfigCache.getBoolean("debug_mode") || ConfigCache.getByte("log_level") >= level;
		} catch (Throwable t) {
			return false;
		}
	}

	private static synchronized boolean due(String code, int intervalSeconds) {
		long now = System.currentTimeMillis();
		Long last = (Long) lastWritten.get(code);
		// With a 60-second interval, a code last written 30000 ms ago gives 30000 < 60000, so the
		// line is skipped and the stored time is kept. At 60000 ms or more the line is written and
		// the time is reset. Multiplying by 1000L keeps large intervals from overflowing int.
		if (last != null && now - last.longValue() < intervalSeconds * 1000L)
			return false;
		lastWritten.put(code, Long.valueOf(now));
		return true;
	}

	private static void write(int level, String code, Object message, boolean console) {
		if (!isWritten(level))
			return;
		// The message is turned into text before the lock is taken, so a long stack trace is
		// formatted without blocking other writers.
		String text = toText(message);
		synchronized (Logger.class) {
			String line = timeFormat.format(new Date()) + " [" + code + "] " + text;
			if (console)
				System.out.println(line);
			String name = logFileName();
			// Comparing against the current name reopens the file whenever log_dir, log_rotation
			// or the date has changed since the last write. It also retries after a failed open,
			// because out stays null.
			if (out == null || !name.equals(fileName))
				open(name);
			if (out != null) {
				out.println(line);
				out.flush();
			} else if (!console) {
				System.out.println(line);
			}
		}
	}

	private static String toText(Object message) {
		if (message instanceof Throwable)
			return ThreadStack.getStackTrace((Throwable) message);
		if (message instanceof Class)
			return ((Class) message).getName();
		return String.valueOf(message);
	}

	private static String logFileName() {
		String dir = ConfigCache.getValue("log_dir");
		boolean rotation = ConfigCache.getBoolean("log_rotation");
		// With rotation on, the name is the prefix, an underscore, the eight-digit day and .log.
		// With rotation off it is the fixed prefix.log, which removeOldFiles never matches because
		// that method only looks at the underscore form.
		String name = rotation ? PREFIX + "_" + dayFormat.format(new Date()) + ".log" : PREFIX + ".log";
		return new File(dir, name).getPath();
	}

	private static void open(String name) {
		if (out != null)
			out.close();
		out = null;
		// The name is recorded before the open is attempted, so getFileName reports the intended
		// file even if the open below fails.
		fileName = name;
		try {
			File file = new File(name);
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.exists())
				dir.mkdirs();
			String encoding = ConfigCache.getValue("log_encoding");
			// The stream opens in append mode, so reopening the same file keeps its earlier lines.
			FileOutputStream stream = new FileOutputStream(file, true);
			try {
				// An empty log_encoding falls back to the platform's default charset.
				out = new PrintWriter(encoding.length() > 0 ? new OutputStreamWriter(stream, encoding) : new OutputStreamWriter(stream));
			} catch (IOException e) {
				// An unsupported encoding throws UnsupportedEncodingException, an IOException; the
				// raw stream is closed first so the file handle is not left open.
				stream.close();
				throw e;
			}
			String day = dayFormat.format(new Date());
			// Pruning runs on the first successful open of each calendar day, not on every reopen.
			if (!day.equals(openedDay)) {
				openedDay = day;
				removeOldFiles(dir);
			}
		} catch (IOException e) {
			System.out.println("[" + PREFIX + "] cannot open log file " + name + " : " + e);
		} catch (SecurityException e) {
			System.out.println("[" + PREFIX + "] cannot open log file " + name + " : " + e);
		}
	}

	private static void removeOldFiles(File dir) {
		int maxAge = ConfigCache.getShort("log_max_age");
		if (maxAge <= 0 || dir == null)
			return;
		File[] files = dir.listFiles();
		if (files == null)
			return;
		// Example: log_max_age 7 puts the limit 7 × 86,400,000 = 604,800,000 ms before now. The
		// 24L keeps the product in long arithmetic.
		long limit = System.currentTimeMillis() - maxAge * 24L * 3600 * 1000;
		for (int i = 0; i < files.length; i++) {
			String n = files[i].getName();
			// Only files with the prefix, an underscore and the .log ending are candidates, so
			// other files in the directory are left alone. A failed delete is ignored.
			if (n.startsWith(PREFIX + "_") && n.endsWith(".log") && files[i].lastModified() < limit)
				files[i].delete();
		}
	}
}
