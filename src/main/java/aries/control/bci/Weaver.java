/*
 * Applies a PieceInCode patch, optionally gated by a flag that skips patch() when false.
 */
package aries.control.bci;

public class Weaver {

	public static boolean weave(PieceInCode piece) {
		return piece.patch();
	}

	public static boolean weave(final boolean postIfStatement, PieceInCode piece) {
		return postIfStatement && piece.patch();
	}
}
