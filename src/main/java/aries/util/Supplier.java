/*
 * Supplies an Object on demand through a single get method.
 */
package aries.util;

public interface Supplier {
  Object get();
}
