/*
 * Serves collection-trace commands by walking the TraceInfoCollection list in
 * BucketManager.COLLECTION_OLD_BUCKET. It builds TABLE replies, flips per-entry stack flags, and
 * reads or persists the two thresholds kept in PlatformObjectCounter. Each request is a serialized
 * TMAP decoded with TypeUtil.next, and each walk is bounded by the bucket size read at its start.
 * Rows go through addCollectionRow, which uses the shared TraceFilter to skip instances already
 * listed by identity hash.
 */
package aries.control.trace.snapshot;

import aries.Product;
import aries.ProductConstants;
import aries.base.PlatformObjectCounter;
import aries.base.ThreadStack;
import aries.base.config.ConfigCache;
import aries.base.util.AgentProperty;
import aries.base.vm.BucketManager;
import aries.base.vm.TraceInfoCollection;
import aries.control.trace.filter.TraceFilter;
import aries.core.field.CollectionsFields;
import aries.lang.BOOL;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.LONG_STRING;
import aries.lang.STRING;
import aries.lang.TABLE;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.net.packet.ResponsePacket;
import aries.util.ConfigUtil;
import aries.util.ConfigureUtils;
import aries.util.LongSet;

import java.util.Collection;
import java.util.Map;

/**
 * <pre>
 * 추적 중인 Collection 객체와 관련한 Command들을 처리한다.  
 * </pre>
 */
public class CollectionTraceSnapshot {
  private final TraceFilter filter = new TraceFilter();

  /**
   * Column 5 holds the identity hash, so the index passed to containsIdentity must stay 5; if two
   * entries wrap the same object, only the first becomes a row.
   */
  private void addCollectionRow(TABLE table, TraceInfoCollection traceInfo, Object collectionInstance) {
    if(filter.containsIdentity(table, collectionInstance, 5)) {
      return;
    }
    int row = table.addRow();
    table.set(row, 0, new LONG(traceInfo.key));
    table.set(row, 1, new LONG(traceInfo.time));
    table.set(row, 2, new STRING(collectionInstance.getClass().getName()));
    // Size comes from Map or Collection; any other object gets 0.
    if(collectionInstance instanceof Map) {
      Map<?, ?> map = (Map<?, ?>) collectionInstance;
      table.set(row, 3, new INT(map.size()));
    } else if(collectionInstance instanceof Collection) {
      Collection<?> collection = (Collection<?>) collectionInstance;
      table.set(row, 3, new INT(collection.size()));
    } else {
      table.set(row, 3, new INT(0));
    }
    table.set(row, 4, new STRING(traceInfo.application));
    table.set(row, 5, new INT(System.identityHashCode(collectionInstance)));
    // Columns 6 and 7 are set only when a stack exists or newStack is on, so a row may lack them.
    if(traceInfo.stack != null) {
      table.set(row, 6, new STRING(ThreadStack.toString(traceInfo.stack)));
    }
    if(traceInfo.newStack) {
      table.set(row, 7, new BOOL(true));
    }
    table.set(row, 8, new LONG_STRING(describeContainerTypes(collectionInstance)));
  }

  public byte[] getCollectionTraces(byte[] buf) {
    TMAP map = (TMAP) TypeUtil.next(buf, 0);
    int start = map.intValue("start");
    int total = BucketManager.COLLECTION_OLD_BUCKET.size();
    TraceInfoCollection traceInfo = BucketManager.COLLECTION_OLD_BUCKET.getFirst();
    // Skips start nodes from the head; for start 3 the walk begins at the fourth entry, and a
    // start past the end leaves traceInfo null and the table empty.
    for(int skip = start; skip > 0 && traceInfo != null; skip--) {
      traceInfo = traceInfo.next;
    }
    TABLE table = new TABLE(CollectionsFields.names);
    table.putProperty("total", new INT(total));
    table.putProperty("start", new INT(start));
    int count = 0;
    // count caps the walk at the size read before skipping. It also counts entries whose inner
    // reference returned null, which are left out of the table.
    while(traceInfo != null && total > count) {
      Object collection = traceInfo.inner.get();
      if(collection != null) {
        addCollectionRow(table, traceInfo, collection);
      }
      traceInfo = traceInfo.next;
      count++;
    }
    table.putProperty("collection_minimum_trace_count", new INT(
        PlatformObjectCounter.collection_minimum_trace_count));
    table.putProperty("collection_auto_stack_trace_count", new INT(
        PlatformObjectCounter.collection_auto_stack_trace_count));
    return table.toBytes();
  }

  /**
   * Yields at most one row: the first live entry with the requested key. A key that is absent, or
   * whose object is gone, gives an empty table.
   */
  public byte[] getCollectionTrace(byte[] buf) {
    TMAP map = (TMAP) TypeUtil.next(buf, 0);
    long key = map.longValue("key");
    TABLE table = new TABLE(CollectionsFields.names);
    TraceInfoCollection traceInfo = BucketManager.COLLECTION_OLD_BUCKET.getFirst();
    int total = BucketManager.COLLECTION_OLD_BUCKET.size();
    int count = 0;
    while(traceInfo != null && total > count) {
      Object collection = traceInfo.inner.get();
      if(collection != null && key == traceInfo.key) {
        addCollectionRow(table, traceInfo, collection);
        break;
      }
      traceInfo = traceInfo.next;
      count++;
    }
    return table.toBytes();
  }

  /**
   * Keys come from the "keys" field, either one number or a number array, and no keys means FAIL.
   * Matching entries get newStack set and their stored stack cleared; unknown keys are ignored and
   * the reply is still OK.
   */
  public byte[] enableStacksForKeys(byte[] buf) {
    LongSet keys = filter.readKeySet(buf);
    if(keys.isEmpty()) {
      return ResponsePacket.FAIL;
    }
    TraceInfoCollection traceInfo = BucketManager.COLLECTION_OLD_BUCKET.getFirst();
    int total = BucketManager.COLLECTION_OLD_BUCKET.size();
    int count = 0;
    while(traceInfo != null && total > count) {
      if(keys.contains(traceInfo.key)) {
        traceInfo.newStack = true;
        traceInfo.stack = null;
      }
      traceInfo = traceInfo.next;
      count++;
    }
    return ResponsePacket.OK;
  }

  public byte[] enableAllStacks() {
    return setAllStackFlags(true);
  }

  public byte[] disableAllStacks() {
    return setAllStackFlags(false);
  }

  /**
   * Sets newStack to flag on every entry reached and clears each stored stack either way, so
   * disabling also discards stacks already captured.
   */
  public byte[] setAllStackFlags(boolean flag) {
    TraceInfoCollection traceInfo = BucketManager.COLLECTION_OLD_BUCKET.getFirst();
    int total = BucketManager.COLLECTION_OLD_BUCKET.size();
    int count = 0;
    while(traceInfo != null && total > count) {
      traceInfo.newStack = flag;
      traceInfo.stack = null;
      traceInfo = traceInfo.next;
      count++;
    }
    return ResponsePacket.OK;
  }

  /**
   * 설정 파일의 collection trace 관련 값을 갱신한다.
   */
  public byte[] updateTraceConfig(byte[] buf) {
    // FAIL only when neither key is present; both values are read regardless, but each is written
    // only if its key was present.
    TMAP map = (TMAP) TypeUtil.next(buf, 0);
    boolean hasMinCollection = map.containsKey("collection_minimum_trace_count");
    boolean hasGBTime = map.containsKey("collection_auto_stack_trace_count");
    if(!hasMinCollection && !hasGBTime) {
      return ResponsePacket.FAIL;
    }
    int minCollection = map.intValue("collection_minimum_trace_count");
    int gbTime = map.intValue("collection_auto_stack_trace_count");
    // The config text is loaded, edited with ConfigUtil and stored back with the same location
    // arguments; running PlatformObjectCounter values change only through applyTraceConfig.
    ConfigUtil util = new ConfigUtil(
        ConfigureUtils.loadConfigText(AgentProperty.agent_config, Product.NAME.toUpperCase() + "_CONFIG",
            ProductConstants.DEFAULT_CONFIG_FILE, ConfigCache.getValue("encoding")));
    if(hasMinCollection) {
      util.update("collection_minimum_trace_count", String.valueOf(minCollection));
    }

    if(hasGBTime) {
      util.update("collection_auto_stack_trace_count", String.valueOf(gbTime));
    }
    ConfigureUtils.storeConfigText(AgentProperty.agent_config, Product.NAME.toUpperCase() + "_CONFIG",
        ProductConstants.DEFAULT_CONFIG_FILE, util.getFullString(), ConfigCache.getValue("encoding"));
    return ResponsePacket.OK;
  }

  /**
   * 실행 중인 agent에 collection trace 관련 값을 적용한다. (0 이하의 값은 무시)
   */
  public byte[] applyTraceConfig(byte[] buf) {
    TMAP map = (TMAP) TypeUtil.next(buf, 0);
    boolean hasMinCollection = map.containsKey("collection_minimum_trace_count");
    boolean hasGBTime = map.containsKey("collection_auto_stack_trace_count");
    if(!hasMinCollection && !hasGBTime) {
      return ResponsePacket.FAIL;
    }
    int minCollection = map.intValue("collection_minimum_trace_count");
    int gbTime = map.intValue("collection_auto_stack_trace_count");
    // Values of 0 or less are skipped, yet the reply is still OK; for example min 0 with auto 5
    // changes only collection_auto_stack_trace_count, to 5.
    if(hasMinCollection && minCollection > 0) {
      PlatformObjectCounter.collection_minimum_trace_count = minCollection;
    }
    if(hasGBTime && gbTime > 0) {
      PlatformObjectCounter.collection_auto_stack_trace_count = gbTime;
    }
    return ResponsePacket.OK;
  }

  /**
   * Reads types from the runtime classes of the first element only, using a fresh iterator each
   * time. A HashMap whose first entry is ("a", 1) gives "<java.lang.String, java.lang.Integer>";
   * an empty container, a null first key, value or element, or a non-container gives "".
   */
  String describeContainerTypes(Object collectionInstance) {
    String types = "";
    if(collectionInstance instanceof Map) {
      Map map = (Map) collectionInstance;
      if(map.entrySet().iterator().hasNext()) {
        Map.Entry next = (Map.Entry) map.entrySet().iterator().next();
        if(next.getKey() != null && next.getValue() != null) {
          types = "<" + next.getKey().getClass().getName() + ", " + next.getValue().getClass().getName() + ">";
        }
      }
    } else if(collectionInstance instanceof Collection) {
      Collection collection = (Collection) collectionInstance;
      if(!collection.isEmpty() && collection.iterator().next() != null) {
        types = "<" + collection.iterator().next().getClass().getName() + ">";
      }
    }
    return types;
  }
}
