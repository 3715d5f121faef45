/*
 * Blocks a request once a fixed chain of filters decides it is a repetitive call. The shared
 * repetitiveCallRejecter filter asks isRepetitiveCall first. Only on a true result does it write a
 * rejection to the servlet response, then it returns true to its caller.
 */
package aries.runtime.tracer.db;

import aries.base.config.ConfigCache;
import aries.runtime.tracer.RequestContext;
import aries.runtime.tracer.RequestContextView;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public class RepetitiveCallGuard {
	static final int MESSAGE_REJECT_TYPE = 1;
	
	private RepetitiveCallGuard(){}
	
	public final static ThrowingFilter repetitiveCallRejecter = new ThrowingFilter() {
		public boolean test(RequestContextView context) throws Exception {
			if (isRepetitiveCall(context)) {
				// The context must be a RequestContext at runtime, or this cast throws.
				rejectResponse(((RequestContext) context).response);
				return true;
			}
			return false;
		}
		
		private void rejectResponse(HttpServletResponse response) throws ServletException, IOException {
			// Type 1 prints the configured message, and type 2 redirects to the configured URL.
			// Any other value leaves the response untouched. A null or already committed response
			// is skipped, because it can no longer be written to or redirected.
			switch (ConfigCache.getByte("repetitive_call_reject_type")) {
				case MESSAGE_REJECT_TYPE:
					if(response == null || response.isCommitted()){
						break;
					}
					response.getWriter().println(ConfigCache.getValue("repetitive_call_reject_message"));
					break;
				case 2:
					if(response == null || response.isCommitted()){
						break;
					}
					response.sendRedirect(ConfigCache.getValue("repetitive_call_reject_redirect_url"));
			}			
		}
	};
	
	static boolean isRepetitiveCall(RequestContextView context) {
		return FilterChain.acceptsAll(context, 
				RepetitiveCallObserver.repetitiveCallFilter,
				RepetitiveCallFilters2.repetitiveCallFilter,
				TraceFilters.typeOneFilter, 
				RepetitiveCallFilters.redirectFilter, 
				OutgoingStatusChecker.outgoingFilter);
	}
}
