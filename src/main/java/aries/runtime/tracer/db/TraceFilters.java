package aries.runtime.tracer.db;

import aries.runtime.tracer.RequestContextView;

/**
 * Predefined request context filters.
 */
public class TraceFilters 
{

	/**
	 * Filter that accepts only contexts marked with sequence number {@code 1}.
	 */
	public static final ContextFilter typeOneFilter = new ContextFilter() {		
		@Override
		public boolean accept(RequestContextView rctxView) {
			return (rctxView.getSequenceNumber() == 1);
		}
	};
}
