/*
 * Returns true at the first filter that accepts the context and skips the rest. No filters gives
 * false, and a filter's exception reaches the caller.
 */
package aries.runtime.tracer.db;

import aries.runtime.tracer.RequestContextView;

public class FilterUtil {

    private FilterUtil() {
    }

    public static boolean matchAny(RequestContextView ctx, ThrowingFilter... filters)
        throws Exception {
        for (ThrowingFilter filter : filters) {
            if (filter.test(ctx)) {
                return true;
            }
        }
        return false;
    }

}
