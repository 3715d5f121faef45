/*
 * Resolves a requested class name to its .class resource and returns the resource URL's file part
 * serialized as a STRING, or null when nothing is found. It tries this class's own loader first,
 * then each loaded class the agent reports under the same name; any exception is logged and turned
 * into null.
 */
package aries.control.trace.snapshot;

import aries.base.JavaAgent;
import aries.base.log.Logger;
import aries.lang.STRING;
import aries.lang.TMAP;
import aries.lang.TypeUtil;

import java.net.URL;

public class ClassBytesLoader {
  
  /**
   * 요청된 클래스 리소스의 파일 경로를 STRING으로 직렬화하여 반환한다.
   */
  public byte[] loadClassBytes(byte[] buf) {
    try {
      byte[] classBytes = null;
      TMAP map = (TMAP) TypeUtil.next(buf, 0);
      String className = ("" + map.stringValue("class")).trim();
      // For "a.b.C" this gives "/a/b/C.class"; the leading slash makes getResource resolve from
      // the loader root, not from the class's package.
      String resName = "/" + className.replace('.', '/') + ".class";
      classBytes = findResourceBytes(getClass(), resName);
      if(classBytes != null) {
        return classBytes;
      }
      // 현재 JVM에 로딩된 Class들의 classLoader들로부터 리소스 찾기를 시도한다.
      classBytes = loadFromLoadedClasses(className, resName);
      return classBytes;
    } catch(Exception e) {
      Logger.info("I001", e);
    }
    return null;
  }

  private byte[] loadFromLoadedClasses(String className, String resName) {
    Class[] loadedClasses = JavaAgent.getAllLoadedClasses();
    for(Class loadedClass : loadedClasses) {
      if(loadedClass.getName().equals(className)) {
        byte[] classBytes = findResourceBytes(loadedClass, resName);
        if (classBytes != null) {
          return classBytes;
        }
      }
    }
    return null;
  }

  private byte[] findResourceBytes(Class loadedClass, String resName) {
    if (resName == null || loadedClass == null) {
      return null;
    }
    URL resource = loadedClass.getResource(resName);
    if(resource != null) {
      return new STRING(resource.getFile()).toBytes();
    }
    return null;
  }
}
