/*
 * Exposes one shared ContextFilter that accepts every request context while
 * enable_repetitive_call_observation is on, without looking at the context.
 */
package aries.runtime.tracer.db;

import aries.base.config.ConfigCache;
import aries.runtime.tracer.RequestContextView;

public class RepetitiveCallObserver {
	
	public static final ContextFilter repetitiveCallFilter = new ContextFilter() {
		@Override
		public boolean accept(RequestContextView info) {
			return ConfigCache.getBoolean("enable_repetitive_call_observation");
		}
	};

}
