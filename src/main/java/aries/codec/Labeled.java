/*
 * Any type that can describe itself as text through describe.
 */
package aries.codec;

public interface Labeled {
    String describe();
}
