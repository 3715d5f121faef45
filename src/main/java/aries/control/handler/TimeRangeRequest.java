/*
 * Decodes a TMAP from the request body and passes its stime, etime, directoryName and countLimit
 * values to FileSearch.searchModifiedFiles, returning that search's TMAP.
 */
package aries.control.handler;

import aries.control.util.FileSearch;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.net.CommandRequest;
import aries.util.StrictMap;

/**
 * 時間指定の対応.
 */
public class TimeRangeRequest {
  public static TMAP
  parseTimeRange( final CommandRequest rq)
  {
    final TMAP arvs = (TMAP)TypeUtil.next( rq.body, 0);
    return FileSearch.searchModifiedFiles(
      StrictMap.getLong( arvs, "stime")
    , StrictMap.getLong( arvs, "etime")
    , StrictMap.getString( arvs, "directoryName")
    , StrictMap.getInt( arvs, "countLimit")
    );
  }
}
