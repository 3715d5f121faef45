/*
 * A context check whose test may throw a checked exception.
 */
package aries.runtime.tracer.db;

import aries.runtime.tracer.RequestContextView;

public interface ThrowingFilter  {
	
	boolean test(RequestContextView ctx) throws Exception;

}
