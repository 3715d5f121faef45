/*
 * Matches strings against a rule with '*' wildcards at the start, at the end and in at most one
 * inner position. The constructor classifies the rule once into a mode and the pieces that mode
 * needs. include then tests a string with only that mode's checks. Equality, hashing and ordering
 * use the rule text alone.
 */
package aries.util;

public class StringCompare implements Comparable {
  private static final int MODE_PREFIX = 1;

  private static final int MODE_SUFFIX = 2;

  private static final int MODE_PREFIX_SUFFIX = 3;

  private static final int MODE_CONTAINS = 4;

  private static final int MODE_EXACT = 5;

  private static final int MODE_ORDERED_CONTAINS = 6;

  private static final int MODE_CONTAINS_SUFFIX = 7;

  private static final int MODE_PREFIX_CONTAINS = 8;

  protected int mode = 0;

  protected String start;

  protected String end;

  private String middle;

  private String last;

  protected String rule;

  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof StringCompare) {
      return rule.equals(((StringCompare) obj).rule);
    }
    return false;
  }

  public int hashCode() {
    return rule.hashCode();
  }

  public int compareTo(Object obj) {
    if (obj == this) {
      return 0;
    }
    if (obj instanceof StringCompare) {
      return rule.compareTo(((StringCompare) obj).rule);
    }
    // Returns -1 for any other class, so this object sorts before it.
    return -1;
  }

  public StringCompare(String s) {
    rule = s;
    int length = s.length();

    // Rules shorter than two characters, "*" included, are matched literally.
    if (length < 2) {
      mode = MODE_EXACT;
      middle = s;
    } else {
      boolean startWith = s.startsWith("*");
      boolean endWith = s.endsWith("*");
      int pos = s.indexOf("*", 1);
      // pos is the first '*' after index 0, and it counts as inner only if it is not the last
      // character. Later stars stay literal, so "a*b*c" gives start "a" and end "b*c".
      boolean hasMiddle = (pos > 0 && pos < length - 1);

      if (hasMiddle) {
        if (startWith && endWith) {
          // For "*a*b*", middle is "a" and last is "b", matching strings with a "b" somewhere
          // after an "a".
          mode = MODE_ORDERED_CONTAINS;
          middle = s.substring(1, pos);
          last = s.substring(pos + 1, length - 1);
        } else if (startWith) {
          mode = MODE_CONTAINS_SUFFIX;
          middle = s.substring(1, pos);
          end = s.substring(pos + 1);
        } else if (endWith) {
          mode = MODE_PREFIX_CONTAINS;
          start = s.substring(0, pos);
          middle = s.substring(pos + 1, length - 1);
        } else {
          // For "a*b", start is "a" and end is "b"; the two may overlap, so "a*a" matches "a".
          mode = MODE_PREFIX_SUFFIX;
          start = s.substring(0, pos);
          end = s.substring(pos + 1);
        }
      } else if (startWith && endWith) {
        // "**" lands here with an empty middle, which every non-empty string contains.
        mode = MODE_CONTAINS;
        middle = s.substring(1, length - 1);
      } else if (startWith) {
        mode = MODE_SUFFIX;
        end = s.substring(1);
      } else if (endWith) {
        mode = MODE_PREFIX;
        start = s.substring(0, length - 1);
      } else {
        mode = MODE_EXACT;
        middle = s;
      }
    }
  }

  public boolean include(String string) {
    boolean result;

    // Null or empty input never matches, whatever the rule.
    if (string == null || string.length() == 0) {
      return false;
    }

    try {
      switch (mode) {
        case MODE_PREFIX:
          result = string.startsWith(start);
          break;

        case MODE_SUFFIX:
          result = string.endsWith(end);
          break;

        case MODE_PREFIX_SUFFIX:
          result = string.startsWith(start) && string.endsWith(end);
          break;

        case MODE_CONTAINS:
          result = (string.contains(middle));
          break;

        case MODE_EXACT:
          result = string.equals(middle);
          break;

        case MODE_ORDERED_CONTAINS:
          int pos1 = string.indexOf(middle);
          if (pos1 < 0) {
            return false;
          }
          int pos2 = string.indexOf(last, pos1 + middle.length());
          if (pos2 < 0) {
            return false;
          }
          result = true;
          break;

        case MODE_CONTAINS_SUFFIX:
          result = string.contains(middle) && string.endsWith(end);
          break;

        case MODE_PREFIX_CONTAINS:
          result = string.startsWith(start) && string.contains(middle);
          break;

        default:
          return false;
      }
    } catch (Exception ex) {
      return false;
    }
    return result;
  }

  public String getRule() {
    return rule;
  }

  public String toString() {
    return rule;
  }

  public boolean isAll() {
    return "*".equals(rule) || "**".equals(rule);
  }
}
