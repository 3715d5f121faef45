package aries.control.trace.filter;

import aries.lang.INT;
import aries.lang.NUMBER;
import aries.lang.NUMBERA;
import aries.lang.TABLE;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.TypeUtil;
import aries.util.LongSet;

public class TraceFilter {
  
  /**
   * socket 객체나 file 객체 등에서 trace를 추가할 때 
   * 중복된 trace 객체는 추가하지 않기 위해서 
   * 객체의 identityHashCode값을 이용한다.
   * 
   * @param table    이미 등록된 socket, file 객체들.
   * @param instance add될 객체. (socket or file)
   * @param keyIndex identityKey가 있는 인덱스 위치.
   * @return 이미 등록되었으면 true
   */
  public boolean containsIdentity(TABLE table, Object instance, int keyIndex) {
    if(instance == null) {
      return false;
    }
    int hash = System.identityHashCode(instance);
    for(int i = 0, size = table.size(); i < size; i++) {
      if(hash == ((INT) table.get(i, keyIndex)).intValue()) {
        return true; 
      }
    }
    return false;
  }
  
  
  public LongSet readKeySet(byte[] buf) {
    LongSet keySet = new LongSet(100, 1.0f);
    TMAP map = (TMAP) TypeUtil.next(buf, 0);
    TYPE o = map.get("keys");
    if(o instanceof NUMBER) {
      keySet.put(((NUMBER) o).longValue());
    } else if(o instanceof NUMBERA) {
      NUMBERA ary = (NUMBERA) o;
      for(int i = 0; i < ary.length(); i++) {
        keySet.put(ary.longValue(i));
      }
    }
    return keySet;
  }
}
