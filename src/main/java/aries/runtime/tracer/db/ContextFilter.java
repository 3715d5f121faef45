/*
 * Declares a one-method predicate for testing a request context view.
 */
package aries.runtime.tracer.db;

import aries.runtime.tracer.RequestContextView;

public interface ContextFilter 
{
	/**
	 * True means a match; an implementation may ignore the view argument entirely.
	 */
	boolean accept(RequestContextView rctxView);
}
