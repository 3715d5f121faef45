package aries.base;

import aries.base.config.ConfigCache;
import aries.base.vm.BucketManager;
import aries.base.vm.SocketInputStream;
import aries.base.vm.SocketOutputStream;
import aries.base.vm.SocketTrace;
import aries.base.vm.TraceInfoCollection;
import aries.base.vm.TraceInfoFile;
import aries.base.vm.TraceInfoSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Collection;
import java.util.Map;

/**
 * Counts platform objects (collections, file and socket streams) for the trace snapshots.
 * Called from JDK classes (trace_collection, trace_file, trace_socket), so it lives in the base.
 */
public class PlatformObjectCounter {
	/** set by the injected code of OutOfMemoryError (trace_oom) */
	public static boolean out_of_memory;
	public static int collection_minimum_trace_count = 1000;
	public static int collection_auto_stack_trace_count = 0;

	private static final ThreadLocal<String> activeServiceName = new ThreadLocal<String>();

	public static void applyConfigValue() {
		int min = ConfigCache.getInt("collection_minimum_trace_count");
		if (min > 0) {
			collection_minimum_trace_count = min;
		}
		int auto = ConfigCache.getInt("collection_auto_stack_trace_count");
		if (auto > 0) {
			collection_auto_stack_trace_count = auto;
		}
	}

	public static void setActiveServiceName(String name) {
		activeServiceName.set(name);
	}

	public static void removeActiveServiceName() {
		activeServiceName.remove();
	}

	private static String application() {
		String name = activeServiceName.get();
		return name == null ? "Unknown" : name;
	}

	public static void add(Map map) {
		add(map, map.size());
	}

	public static void add(Collection collection) {
		add(collection, collection.size());
	}

	/** called before each element is added: registers the collection once, on the add that brings it to the minimum */
	private static void add(Object collection, int size) {
		if (size == collection_minimum_trace_count - 1 && !BucketManager.isTraced(collection)) {
			BucketManager.COLLECTION_NEW_BUCKET.add(new TraceInfoCollection(collection, application()));
		}
	}

	public static void openFile(Object stream, Object filename, String application) {
		BucketManager.FILE_NEW_BUCKET.add(new TraceInfoFile(stream, filename, application));
	}

	/** wraps the socket's stream (enable_socket_wrapper) so that its bytes are counted */
	public static InputStream getInSocket(InputStream inputStream, Socket socket) {
		if (inputStream == null || inputStream instanceof SocketInputStream) {
			return inputStream;
		}
		SocketInputStream in = new SocketInputStream(inputStream);
		register(new TraceInfoSocket(in, socket, application()));
		return in;
	}

	public static OutputStream getOutSocket(OutputStream outputStream, Socket socket) {
		if (outputStream == null || outputStream instanceof SocketOutputStream) {
			return outputStream;
		}
		SocketOutputStream out = new SocketOutputStream(outputStream);
		register(new TraceInfoSocket(out, socket, application()));
		return out;
	}

	private static void register(TraceInfoSocket info) {
		if (ConfigCache.getBoolean("enable_socket_wrapper_trace")) {
			SocketTrace.getLinkedBlockingQueue().add(info);
		} else {
			BucketManager.SOCKET_NEW_BUCKET.add(info);
		}
	}
}
