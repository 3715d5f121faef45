/*
 * Holds a context filter that rejects a request whose active object's service name equals the
 * repetitive_call_reject_redirect_url setting. A missing active object or service name is always
 * accepted.
 */
package aries.runtime.tracer.db;

import aries.base.config.ConfigCache;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.RequestContextView;

public class RepetitiveCallFilters {

	public static final ContextFilter redirectFilter = new ContextFilter() {
		
		@Override
		public boolean accept(RequestContextView ctx) {
			ActiveObject ao = ctx.getActiveObject();
			if (ao == null) return true;
			
			if (ao.serviceName == null) return true;
			
			String filterService = ConfigCache.getValue("repetitive_call_reject_redirect_url");
			if (ao.serviceName.equals( filterService )) {
				return false;
			}
			
			return true;
		}
	};


}
