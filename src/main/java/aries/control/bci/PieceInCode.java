/*
 * Declares a single no-argument patch method that returns a boolean.
 */
package aries.control.bci;

public interface PieceInCode {

	public boolean patch();

}
