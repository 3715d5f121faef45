/*
 * Ids of the metrics the agent reports in realtime records (the short keys of
 * RealtimeObjectRecord, the mxid of RealtimeMetricsRecord).
 */
package aries.def;

import aries.util.FieldNameMap;

public class MetricDef {
	public static final short PROCESS_CPU = 401;
	public static final short SYSTEM_CPU = 402;
	public static final short HEAP_TOTAL = 403;
	public static final short HEAP_USED = 404;
	public static final short SYSTEM_MEMORY_TOTAL = 405;
	public static final short SYSTEM_MEMORY_USED = 406;
	public static final short DAEMON_THREAD_COUNT = 410;
	public static final short THREAD_COUNT = 411;
	public static final short TOTAL_STARTED_THREAD_COUNT = 412;
	public static final short COLLECTION_OLD_BUCKET_SIZE = 413;
	public static final short FILE_OLD_BUCKET_SIZE = 414;
	public static final short SOCKET_OLD_BUCKET_SIZE = 415;
	public static final short GC_COUNT = 420;
	public static final short GC_TIME = 421;
	public static final short LOADED_CLASSES = 422;
	public static final short TOTAL_LOADED_CLASSES = 423;
	public static final short UNLOADED_CLASSES = 424;
	/** 1 when an OutOfMemoryError was created since the last second */
	public static final short OUT_OF_MEMORY = 425;
	public static final short ACTIVE_OBJECT_HIT_RATE = 601;

	public static FieldNameMap names = FieldNameMap.toMap(MetricDef.class);
}
