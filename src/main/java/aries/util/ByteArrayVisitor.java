/*
 * Callback that receives bytes one at a time, in iteration order.
 */
package aries.util;

public interface ByteArrayVisitor {
	
	public void visit(byte b);
}
