/*
 * Hashed, comparable objects that also support a looser matches test.
 */
package aries.control.util;

public interface Matchable {
    public int hashCode();

    public boolean equals(Object value);

    public boolean matches(Object value);
}
