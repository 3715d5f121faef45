/*
 * Provides one shared ContextFilter that accepts every request. When
 * repetitive_call_check_only_transaction_without_wmonid is set, only requests whose getWmonId() is
 * 0 pass.
 */
package aries.runtime.tracer.db;

import aries.base.config.ConfigCache;
import aries.runtime.tracer.CurrentActiveObject;
import aries.runtime.tracer.RequestContextView;

public class RepetitiveCallFilters2 {

	public static final ContextFilter repetitiveCallFilter = new ContextFilter() {
		public boolean accept(RequestContextView requestContextView) {
			if(ConfigCache.getBoolean("repetitive_call_check_only_transaction_without_wmonid")) {
				return CurrentActiveObject.getWmonId() == 0;
			}
			return true;
		}
	};

}
