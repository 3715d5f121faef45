/*
 * Builds a TABLE of name, source and value rows and returns it serialized. The rows come from Java
 * system properties (tagged "java"), environment variables (tagged "system") and the current
 * directory (tagged "etc").
 */
package aries.control.trace.snapshot;

import aries.base.log.Logger;
import aries.core.field.EnvFields;
import aries.lang.STRING;
import aries.lang.TABLE;
import aries.lang.TINY_STRING;

import java.io.File;
import java.security.AccessControlException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

public class EnvironmentSnapshot {
  
  public byte[] snapshot() {
    TABLE table = new TABLE(EnvFields.names);
    // An AccessControlException stops the remaining sections, but rows added before it are still
    // returned.
    try {
      addSystemProperties(table);
      addEnvironmentVariables(table);
      addWorkingDirectory(table);
    } catch(AccessControlException e) {
      Logger.trace("D013", e.getMessage());
    }
    return table.toBytes();
  }

  private void addSystemProperties(TABLE table) {
    Enumeration keys = System.getProperties().keys();
    while(keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      int row = table.addRow();
      table.set(row, 0, new TINY_STRING(key));
      table.set(row, 1, new TINY_STRING("java"));
      table.set(row, 2, new STRING(System.getProperty(key)));
    }
  }

  private void addEnvironmentVariables(TABLE table) {
    Map<String, String> envMap = System.getenv();
    Set<String> keys = envMap.keySet();
    for(String key : keys) {
      int row = table.addRow();
      table.set(row, 0, new TINY_STRING(key));
      table.set(row, 1, new TINY_STRING("system"));
      table.set(row, 2, new STRING(envMap.get(key)));
    }
  }
  
  private void addWorkingDirectory(TABLE table) {
    // 상대 경로 파일명의 절대 경로에서 파일명을 떼어 현재 디렉터리를 구한다.
    File markerFile = new File("x.agent");
    String path = markerFile.getAbsolutePath();
    int lastSep = path.lastIndexOf(File.separator);
    if(lastSep > -1) {
      path = path.substring(0, lastSep);
    } else {
      // When no separator is found, the cut is made at the marker name instead, leaving whatever
      // precedes it.
      lastSep = path.lastIndexOf("x.agent");
      if(lastSep > -1) {
        path = path.substring(0, lastSep);
      }
    }
    int row = table.addRow();
    table.set(row, 0, new TINY_STRING("process.current.directory"));
    table.set(row, 1, new TINY_STRING("etc"));
    table.set(row, 2, new STRING(path));
  }
}
