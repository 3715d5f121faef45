/*
 * Lists traced files from BucketManager.FILE_OLD_BUCKET as a TABLE. The request's start skips
 * leading entries, and entries whose inner reference returns null are dropped. Each remaining
 * entry becomes a row through addFileRow, where the shared TraceFilter keeps one row per inner
 * object by identity hash.
 */
package aries.control.trace.snapshot;

import aries.base.vm.BucketManager;
import aries.base.vm.TraceInfoFile;
import aries.control.trace.filter.TraceFilter;
import aries.core.field.FileFields;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.STRING;
import aries.lang.TABLE;
import aries.lang.TINY_STRING;
import aries.lang.TMAP;
import aries.lang.TypeUtil;

import java.io.File;

public class FileTraceSnapshot {
  private final TraceFilter filter = new TraceFilter();
  
  /**
   * Column 7 holds the identity hash, so the index given to containsIdentity must stay 7. Column 4
   * is the file's current length on disk, or 0 if the file no longer exists.
   */
  private void addFileRow(TABLE table, TraceInfoFile file, Object inner) {
    if(filter.containsIdentity(table, inner, 7)) {
      return;
    }
    int row = table.addRow();
    table.set(row, 0, new LONG(file.key));
    table.set(row, 1, new LONG(file.time));
    table.set(row, 2, new STRING(file.getName()));
    table.set(row, 3, new TINY_STRING(file.isRead ? "READ" : "WRITE"));
    File fo = new File(file.getName());
    table.set(row, 4, new INT(fo.exists() ? (int) fo.length() : 0));
    Object f = file.getFile();
    table.set(row, 5, new STRING(f == null ? "NULL" : f.getClass().getName()));
    table.set(row, 6, new STRING(file.getUsingApplicationName()));
    table.set(row, 7, new INT(System.identityHashCode(inner)));
  }

  public byte[] getFileTraces(byte[] buf) {
    TMAP map = (TMAP) TypeUtil.next(buf, 0);
    int start = map.intValue("start");
    int total = BucketManager.FILE_OLD_BUCKET.size();
    TABLE table = new TABLE(FileFields.names);
    table.putProperty("total", new INT(total));
    // The requested start is recorded here, before the loop below counts start down to zero.
    table.putProperty("start", new INT(start));
    TraceInfoFile file = BucketManager.FILE_OLD_BUCKET.getFirst();
    for(; start > 0 && file != null; start--) {
      file = file.next;
    }

    int count = 0;
    while(file != null && total > count) {
      Object inner = file.inner.get();
      if(inner != null) {
        addFileRow(table, file, inner);
      }
      file = file.next;
      count++;
    }
    return table.toBytes();
  }
}
