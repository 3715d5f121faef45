/*
 * Returns true only if every filter accepts the context, and also when no filters are given.
 */
package aries.runtime.tracer.db;

import aries.runtime.tracer.RequestContextView;

public class FilterChain  {

	public static boolean acceptsAll(RequestContextView ctx, ContextFilter ...filters) {
		for (ContextFilter f : filters) {
			if (! f.accept(ctx)) {
				return false;
			}
		}
		
		return true;
	}

	
}
