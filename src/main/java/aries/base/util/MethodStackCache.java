package aries.base.util;

import aries.base.ThreadStack;
import aries.base.vm.TraceInfoMethodStack;
import aries.lang.BOOL;
import aries.lang.LONG;
import aries.lang.STRING;
import aries.lang.TABLE;
import aries.util.LongEnumeration;
import aries.util.LongSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The classes of profile_method_stack_class (pointcut 55) and the calling stacks captured in
 * them, served to the data server by MethodStackRequestHandler (0x82). An entry whose newStack
 * is set takes the stack of the next call into its class (MethodProfiler.stackTrace).
 */
public class MethodStackCache {
	private static final MethodStackCache instance = new MethodStackCache();

	/** columns of the table toBytes gives */
	private static final String[] COLUMNS = { "key", "name", "stack", "newStack" };

	private final AtomicLong keys = new AtomicLong(System.currentTimeMillis() << 16);
	/** class name -> its entries */
	private final Map<String, List<TraceInfoMethodStack>> classes = new ConcurrentHashMap<String, List<TraceInfoMethodStack>>();
	/** key -> entry */
	private final Map<Long, TraceInfoMethodStack> entries = new ConcurrentHashMap<Long, TraceInfoMethodStack>();

	private MethodStackCache() {
	}

	public static MethodStackCache getInstance() {
		return instance;
	}

	public boolean contain(String className) {
		return classes.containsKey(className);
	}

	public synchronized void put(String className) {
		if (classes.containsKey(className)) {
			return;
		}
		TraceInfoMethodStack entry = new TraceInfoMethodStack(className);
		entry.newStack = true;
		entries.put(keys.incrementAndGet(), entry);
		List<TraceInfoMethodStack> list = new ArrayList<TraceInfoMethodStack>();
		list.add(entry);
		classes.put(className, list);
	}

	/**
	 * The entries of the class that rootCacheKey names; the key is the class name, optionally
	 * followed by ".method...". A class patched from the configuration alone is added on its
	 * first call.
	 */
	public List<TraceInfoMethodStack> findListForCache(String rootCacheKey) {
		if (rootCacheKey == null) {
			return Collections.emptyList();
		}
		List<TraceInfoMethodStack> list = classes.get(rootCacheKey);
		if (list != null) {
			return list;
		}
		for (Map.Entry<String, List<TraceInfoMethodStack>> e : classes.entrySet()) {
			if (rootCacheKey.startsWith(e.getKey() + ".")) {
				return e.getValue();
			}
		}
		put(rootCacheKey);
		return classes.get(rootCacheKey);
	}

	public TraceInfoMethodStack get(long key) {
		return entries.get(key);
	}

	/** asks for a fresh stack on the next call */
	public void newStack(LongSet keySet) {
		for (LongEnumeration e = keySet.elements(); e.hasMoreLong();) {
			TraceInfoMethodStack entry = entries.get(e.nextLong());
			if (entry != null) {
				entry.stack = null;
				entry.newStack = true;
			}
		}
	}

	/** drops the entries, and a class with them */
	public synchronized void remove(LongSet keySet) {
		for (LongEnumeration e = keySet.elements(); e.hasMoreLong();) {
			TraceInfoMethodStack entry = entries.remove(e.nextLong());
			if (entry != null) {
				classes.remove(entry.getName());
			}
		}
	}

	/** forgets the captured stacks of the entries */
	public void removeStack(LongSet keySet) {
		for (LongEnumeration e = keySet.elements(); e.hasMoreLong();) {
			TraceInfoMethodStack entry = entries.get(e.nextLong());
			if (entry != null) {
				entry.stack = null;
				entry.newStack = false;
			}
		}
	}

	public void removeAllStack() {
		for (TraceInfoMethodStack entry : entries.values()) {
			entry.stack = null;
			entry.newStack = false;
		}
	}

	public byte[] toBytes() {
		TABLE table = new TABLE(COLUMNS);
		for (Map.Entry<Long, TraceInfoMethodStack> e : entries.entrySet()) {
			TraceInfoMethodStack entry = e.getValue();
			int row = table.addRow();
			table.set(row, 0, new LONG(e.getKey().longValue()));
			table.set(row, 1, new STRING(entry.getName()));
			StackTraceElement[] stack = entry.stack;
			if (stack != null) {
				table.set(row, 2, new STRING(ThreadStack.toString(stack)));
			}
			table.set(row, 3, new BOOL(entry.newStack));
		}
		return table.toBytes();
	}
}
