/*
 * Exposes one shared ThrowingFilter that passes each test to the filter returned by
 * ServletTracer.getContextFilter().
 */
package aries.runtime.tracer.db;

import aries.runtime.tracer.RequestContextView;
import aries.runtime.tracer.http.ServletTracer;

public class TransactionFilters {
	private TransactionFilters() {
	}
	
	public static final ThrowingFilter transactionFilter = new ThrowingFilter() {
		
		public boolean test(RequestContextView requestContextView) throws Exception {
			// The filter is fetched again on every test, so the current servlet filter is always
			// the one used.
			return ServletTracer.getContextFilter().accept(requestContextView);
		}
	};
}
