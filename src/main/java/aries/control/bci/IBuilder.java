/*
 * Declares a single build method that returns an untyped Object.
 */
package aries.control.bci;

public interface IBuilder {

	public Object build();
}
