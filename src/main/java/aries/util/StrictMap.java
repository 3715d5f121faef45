/*
 * Reads and writes TMAP entries with fixed expected types. Every getter goes through get, which
 * checks with Assertion.check that the key is present. It then casts the stored TYPE to the class
 * the getter expects, so a value of another class throws ClassCastException. The put overloads
 * wrap Java values in the matching aries.lang type before storing.
 */
package aries.util;

import aries.lang.BOOL;
import aries.lang.BYTE;
import aries.lang.BYTES;
import aries.lang.DOUBLE;
import aries.lang.DOUBLES;
import aries.lang.INT;
import aries.lang.INTS;
import aries.lang.LONG;
import aries.lang.LONGS;
import aries.lang.LONG_BYTES;
import aries.lang.LONG_STRING;
import aries.lang.SHORT;
import aries.lang.SHORTS;
import aries.lang.STRING;
import aries.lang.STRINGS;
import aries.lang.TABLE;
import aries.lang.TINY_STRING;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TYPE;

public class StrictMap {
  public static byte getByte(TMAP m, String key) {
    return ((BYTE) get(m, key)).value;
  }

  public static boolean getBoolean(TMAP m, String key) {
    return ((BYTE) get(m, key)).isTrue();
  }

  public static short getShort(TMAP m, String key) {
    return ((SHORT) get(m, key)).value;
  }

  public static double getDouble(TMAP m, String key) {
    return ((DOUBLE) get(m, key)).value;
  }

  public static long getLong(TMAP m, String key) {
    return ((LONG) get(m, key)).value;
  }

  public static LONG_BYTES getLongBytes(TMAP m, String key) {
    return (LONG_BYTES) get(m, key);
  }

  public static int getInt(TMAP m, String key) {
    return ((INT) get(m, key)).value;
  }

  public static INTS getINTS(TMAP m, String key) {
    return (INTS) get(m, key);
  }

  public static LONGS getLONGS(TMAP m, String key) {
    return (LONGS) get(m, key);
  }

  public static SHORTS getSHORTS(TMAP m, String key) {
    return (SHORTS) get(m, key);
  }

  public static DOUBLES getDOUBLES(TMAP m, String key) {
    return (DOUBLES) get(m, key);
  }

  public static BYTES getBYTES(TMAP m, String key) {
    return (BYTES) get(m, key);
  }

  public static TABLE getTABLE(TMAP m, String key) {
    return (TABLE) get(m, key);
  }

  public static String getString(TMAP m, String key) {
    // The stored value's type code chooses which string class to read: 18 as STRING, 19 as
    // LONG_STRING and 17 as TINY_STRING. Any other code throws a RuntimeException, and the entry
    // is looked up again for the cast.
    switch (get(m, key).getType()) {
      case 18:
        return ((STRING) get(m, key)).value;
      case 19:
        return ((LONG_STRING) get(m, key)).value;
      case 17:
        return ((TINY_STRING) get(m, key)).value;
    }
    throw new RuntimeException();
  }

  public static TMAP getMAP(TMAP m, String key) {
    return (TMAP) get(m, key);
  }

  public static TLIST getLIST(TMAP m, String key) {
    return (TLIST) get(m, key);
  }

  public static STRINGS getSTRINGS(TMAP m, String key) {
    return (STRINGS) get(m, key);
  }

  public static TYPE get(TMAP m, String key) {
    // The key is passed to Assertion.check along with the presence test, so a missing key is
    // caught here before any cast.
    Assertion.check(m.containsKey(key), key);
    return m.get(key);
  }

  public static void put(TMAP m, String key, boolean value) {
    put(m, key, new BOOL(value));
  }

  public static void put(TMAP m, String key, short value) {
    put(m, key, new SHORT(value));
  }

  public static void put(TMAP m, String key, int value) {
    put(m, key, new INT(value));
  }

  public static void put(TMAP m, String key, long value) {
    put(m, key, new LONG(value));
  }

  public static void put(TMAP m, String key, byte[] bytes) {
    // A byte array is stored as LONG_BYTES, which getLongBytes reads back.
    put(m, key, new LONG_BYTES(bytes));
  }

  public static void put(TMAP m, String key, String value) {
    // Strings are always stored as STRING, never as LONG_STRING or TINY_STRING.
    put(m, key, new STRING(value));
  }

  public static void put(TMAP m, String key, TYPE value) {
    m.put(key, value);
  }
}
