/*
 * Produces readable text for the aries.lang value types and for plain collections and maps.
 * toString(TYPE) picks a layout by runtime class. It recurses into TLIST items and TMAP values and
 * re-indents their text so nested containers nest visually. Scalar types get their value followed
 * by their simple class name in parentheses. collectionToString and mapToString join arbitrary
 * elements on one line or several.
 */
package aries.util;

import aries.lang.BOOL;
import aries.lang.LONG_BYTES;
import aries.lang.NUMBERA;
import aries.lang.STRING;
import aries.lang.STRINGS;
import aries.lang.TABLE;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TYPE;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrettyString {
  private static final String INDENT = "    ";

  public static String toString(TYPE type) {
    String result = "";
    if (type instanceof TLIST) {
      TLIST m = (TLIST) type;
      result += "TLIST [";
      if (!m.isEmpty()) {
        result += "\n";
        for (int i = 0; i < m.size(); i++) {
          String itemString = toString(m.get(i));
          // indent prefixes every line of the nested text, and trim drops the first line's prefix
          // and the final newline. The first line therefore sits after INDENT while later lines
          // keep one extra level.
          result += INDENT + indent(itemString).trim();
          if (i < m.size() - 1) {
            result += ",";
          }
          result += "\n";
        }
      }
      result += "]";
      return result;
    } else if (type instanceof TMAP) {
      TMAP m = (TMAP) type;
      result += "TMAP {";
      if (m.isEmpty() == false) {
        result += "\n";
        List<String> keyList = new ArrayList();
        Enumeration keys = m.keys();
        while (keys.hasMoreElements()) {
          String key = (String) keys.nextElement();
          keyList.add(key);
        }
        // Keys are sorted so the output does not depend on the map's enumeration order. Each key
        // is cast to String, so any other key type throws ClassCastException.
        Collections.sort(keyList);
        for (int i = 0; i < keyList.size(); i++) {
          String key = keyList.get(i);
          TYPE v = m.get(key);
          result += INDENT + '"' + key + '"' + " : " + indent(toString(v)).trim();
          if (i < keyList.size() - 1) {
            result += ",";
          }
          result += "\n";
        }
      }
      result += "}";
      return result;
    } else if (type instanceof TABLE) {
      TABLE t = (TABLE) type;
      result += "TABLE" + " {\n";
      // The header row and then each data row are printed as bracketed lines using TABLE's own row
      // strings.
      result += INDENT + "[" + t.getHeadString() + "]\n";
      for (int i = 0; i < t.size(); i++) {
        result += INDENT + "[" + t.getRowString(i) + "]\n";
      }
      result += "}";
      return result;
    } else if (type instanceof STRING) {
      result += '"' + type.toString() + '"';
      result += " (" + simpleClassName(type) + ")";
      return result;
    } else if (type instanceof STRINGS) {
      result += "STRINGS [";
      STRINGS v = (STRINGS) type;
      for (int i = 0; i < v.size(); i++) {
        if (i > 0) {
          result += ", ";
        }
        result += "\"" + v.get(i) + "\"";
      }
      result += "]";
      return result;
    } else if (type instanceof NUMBERA) {
      NUMBERA v = (NUMBERA) type;
      result += type.getClass().getSimpleName() + " [";
      for (int i = 0; i < v.length(); i++) {
        if (i > 0) {
          result += ", ";
        }
        result += v.stringValue(i);
      }
      result += "]";
      return result;
    } else if (type instanceof BOOL) {
      BOOL v = (BOOL) type;
      result += v.isTrue();
      result += " (" + simpleClassName(type) + ")";
      return result;
    } else if (type instanceof LONG_BYTES) {
      LONG_BYTES v = (LONG_BYTES) type;
      // Only the byte count is printed, never the content.
      result += "LONG_BYTES(length=" + v.value.length + ")";
      return result;
    } else {
      result += type.toString();
      result += " (" + simpleClassName(type) + ")";
      return result;
    }
  }

  private static String simpleClassName(TYPE type) {
    return type.getClass().getSimpleName();
  }

  /**
   * Every line, the last included, ends with a newline, so "a\nb" becomes INDENT + "a\n" + INDENT
   * + "b\n".
   */
  private static String indent(String src) {
    String dst = "";
    String[] lines = src.split("\n");
    for (String line : lines) {
      dst += INDENT + line + "\n";
    }
    return dst;
  }

  /**
   * A null collection gives an empty string; a null element throws NullPointerException from
   * toString.
   */
  public static String collectionToString(Collection values, boolean multiline) {
    if (values == null) {
      return "";
    }
    StringBuilder b = new StringBuilder();
    Iterator iterator = values.iterator();
    boolean isFirst = true;
    while (iterator.hasNext()) {
      if (!isFirst) {
        if (multiline) {
          b.append("\n");
        } else {
          b.append(", ");
        }
      }
      b.append(iterator.next().toString());
      isFirst = false;
    }
    return b.toString();
  }

  public static String mapToString(Map values, boolean multiline) {
    StringBuilder b = new StringBuilder();
    Iterator iterator = values.entrySet().iterator();
    // The inner loop appends one entry, plus ", " when more follow. Only in multiline mode does it
    // exit to add a newline, so {a=1, b=2} becomes a="1", and a line break, then b="2" and a
    // trailing line break. An empty map returns an empty string.
    while (true) {
      Map.Entry entry;
      do {
        if (!iterator.hasNext()) {
          return b.toString();
        }
        entry = (Map.Entry) iterator.next();
        b.append(entry.getKey()).append('=').append('"').append(entry.getValue()).append('"');
        if (iterator.hasNext()) {
          b.append(',').append(' ');
        }
      } while (!multiline);
      b.append("\n");
    }
  }
}
