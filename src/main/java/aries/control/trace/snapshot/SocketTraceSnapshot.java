/*
 * Serves socket-trace commands by walking SocketTrace's linked blocking queue when
 * enable_socket_wrapper_trace is on, or BucketManager.SOCKET_OLD_BUCKET otherwise. Each walk is
 * capped at the size read from the chosen source. Listings become TABLE rows through addSocketRow,
 * while stack commands change newStack and stack on each entry's input or output stream. The flag
 * is read on every call, so toggling it switches the source between requests.
 */
package aries.control.trace.snapshot;

import aries.base.ThreadStack;
import aries.base.config.ConfigCache;
import aries.base.vm.BucketManager;
import aries.base.vm.SocketInputStream;
import aries.base.vm.SocketOutputStream;
import aries.base.vm.SocketStream;
import aries.base.vm.SocketTrace;
import aries.base.vm.TraceInfoSocket;
import aries.control.trace.filter.TraceFilter;
import aries.core.field.SocketsFields;
import aries.lang.BOOL;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.STRING;
import aries.lang.TABLE;
import aries.lang.TINY_STRING;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.net.packet.ResponsePacket;
import aries.util.LongSet;

import java.util.Iterator;

public class SocketTraceSnapshot {
  private final TraceFilter filter = new TraceFilter();

  /**
   * Column 9 holds the identity hash, matching index 9 passed to containsIdentity, and entries
   * with no socket are skipped. Columns 5 to 8 are filled only for SocketInputStream or
   * SocketOutputStream: IN or OUT, byte count, optional stack and newStack flag.
   */
  private void addSocketRow(TABLE table, TraceInfoSocket socket, Object inner) {
    if(filter.containsIdentity(table, inner, 9) || socket.getSocket() == null) {
      return;
    }
    int row = table.addRow();
    table.set(row, 0, new LONG(socket.key));
    table.set(row, 1, new LONG(socket.time));
    table.set(row, 2, new STRING(socket.getSocket().getInetAddress().getHostAddress()));
    table.set(row, 3, new INT(socket.getSocket().getPort()));
    table.set(row, 4, new INT(socket.getSocket().getLocalPort()));
    SocketStream stream = socket.getStream();
    if(stream instanceof SocketInputStream) {
      SocketInputStream in = (SocketInputStream) stream;
      table.set(row, 5, new TINY_STRING("IN"));
      table.set(row, 6, new LONG(in.bytes));
      if(in.stack != null) {
        table.set(row, 7, new STRING(ThreadStack.toString(in.stack)));
      }
      if(in.newStack) {
        table.set(row, 8, new BOOL(true));
      }
    } else if(stream instanceof SocketOutputStream) {
      SocketOutputStream out = (SocketOutputStream) stream;
      table.set(row, 5, new TINY_STRING("OUT"));
      table.set(row, 6, new LONG(out.bytes));
      if(out.stack != null) {
        table.set(row, 7, new STRING(ThreadStack.toString(out.stack)));
      }
      if(out.newStack) {
        table.set(row, 8, new BOOL(true));
      }
    }
    table.set(row, 9, new INT(System.identityHashCode(inner)));
  }

  // socket wrapper trace가 켜져 있으면 SocketTrace의 큐를, 아니면 bucket을 순회한다.
  public byte[] getSocketTraces() {
    // Start is 0 because this listing has no paging. Total is the source size, not the row count,
    // since dead or duplicate entries are skipped.
    TABLE table = new TABLE(SocketsFields.names);
    table.putProperty("start", new INT(0));
    int total = 0;
    if(ConfigCache.getBoolean("enable_socket_wrapper_trace")) {
      total = SocketTrace.getLinkedBlockingQueue().size();
      table.putProperty("total", new INT(total));
      int count = 0;
      Iterator<TraceInfoSocket> iter = SocketTrace.getLinkedBlockingQueue().iterator();
      // A LinkedBlockingQueue iterator does not throw on concurrent change; count still caps the
      // walk at the size read above.
      while(iter.hasNext() && total > count) {
        TraceInfoSocket socket = iter.next();
        Object inner = socket.inner.get();
        if(inner != null) {
          addSocketRow(table, socket, inner);
        }
        count++;
      }
    } else {
      total = BucketManager.SOCKET_OLD_BUCKET.size();
      TraceInfoSocket socket = BucketManager.SOCKET_OLD_BUCKET.getFirst();
      int count = 0;
      while(socket != null && total > count) {
        Object inner = socket.inner.get();
        if(inner != null) {
          addSocketRow(table, socket, inner);
        }
        socket = socket.next;
        count++;
      }
    }
    table.putProperty("total", new INT(total));
    return table.toBytes();
  }

  /**
   * Looks up one entry by key in the same source as getSocketTraces. Because inner is passed as
   * null, containsIdentity returns false and the row is added even if the entry's object is gone;
   * column 9 gets System.identityHashCode(null), which is 0.
   */
  public byte[] getSocketTrace(byte[] buf) {
    TMAP map = (TMAP) TypeUtil.next(buf, 0);
    long key = map.longValue("key");
    TABLE table = new TABLE(SocketsFields.names);
    TraceInfoSocket socket = null;
    int total = 0;
    if(ConfigCache.getBoolean("enable_socket_wrapper_trace")) {
      Iterator<TraceInfoSocket> iter = SocketTrace.getLinkedBlockingQueue().iterator();
      total = SocketTrace.getLinkedBlockingQueue().size();
      int count = 0;
      while(iter.hasNext() && total > count) {
        TraceInfoSocket t = iter.next();
        if(key == t.key) {
          addSocketRow(table, t, null);
          break;
        }
        count++;
      }
    } else {
      socket = BucketManager.SOCKET_OLD_BUCKET.getFirst();
      total = BucketManager.SOCKET_OLD_BUCKET.size();
      int count = 0;
      while(socket != null && total > count) {
        if(key == socket.key) {
          addSocketRow(table, socket, null);
          break;
        }
        socket = socket.next;
        count++;
      }
    }
    return table.toBytes();
  }

  /**
   * Matching entries in the active source get newStack set and stack cleared. Other keys are
   * ignored, and an empty key set returns FAIL.
   */
  public byte[] enableStacksForKeys(byte[] buf) {
    LongSet keys = filter.readKeySet(buf);
    if(keys.isEmpty()) {
      return ResponsePacket.FAIL;
    }
    int total = 0;
    // Both branches do the same work; only the source and the way to reach the next entry differ.
    if(ConfigCache.getBoolean("enable_socket_wrapper_trace")) {
      Iterator<TraceInfoSocket> iter = SocketTrace.getLinkedBlockingQueue().iterator();
      total = SocketTrace.getLinkedBlockingQueue().size();
      int count = 0;
      while(iter.hasNext() && total > count) {
        TraceInfoSocket socket = iter.next();
        if(keys.contains(socket.key)) {
          setStackFlag(socket, true);
        }
        count++;
      }
    } else {
      TraceInfoSocket socket = BucketManager.SOCKET_OLD_BUCKET.getFirst();
      total = BucketManager.SOCKET_OLD_BUCKET.size();
      int count = 0;
      while(socket != null && total > count) {
        if(keys.contains(socket.key)) {
          setStackFlag(socket, true);
        }
        socket = socket.next;
        count++;
      }
    }
    return ResponsePacket.OK;
  }

  /**
   * Only input and output stream wrappers carry stack state; any other stream, or a null one, is
   * left untouched. The stored stack is cleared whether the flag is turned on or off.
   */
  private void setStackFlag(TraceInfoSocket socket, boolean flag) {
    SocketStream stream = socket.getStream();
    if(stream instanceof SocketInputStream) {
      ((SocketInputStream) stream).newStack = flag;
      ((SocketInputStream) stream).stack = null;
    } else if(stream instanceof SocketOutputStream) {
      ((SocketOutputStream) stream).newStack = flag;
      ((SocketOutputStream) stream).stack = null;
    }
  }

  public byte[] enableAllStacks() {
    return setAllStackFlags(true);
  }
  
  public byte[] disableAllStacks() {
    return setAllStackFlags(false);
  }

  /**
   * Applies flag to every entry in the active source, so disabling also discards stacks already
   * recorded.
   */
  private byte[] setAllStackFlags(boolean flag) {
    int total;
    if(ConfigCache.getBoolean("enable_socket_wrapper_trace")) {
      Iterator<TraceInfoSocket> iter = SocketTrace.getLinkedBlockingQueue().iterator();
      total = SocketTrace.getLinkedBlockingQueue().size();
      int count = 0;
      while(iter.hasNext() && total > count) {
        TraceInfoSocket socket = iter.next();
        setStackFlag(socket, flag);
        count++;
      }
    } else {
      TraceInfoSocket socket = BucketManager.SOCKET_OLD_BUCKET.getFirst();
      total = BucketManager.SOCKET_OLD_BUCKET.size();
      int count = 0;
      while(socket != null && total > count) {
        setStackFlag(socket, flag);
        socket = socket.next;
        count++;
      }
    }
    return ResponsePacket.OK;
  }
}
