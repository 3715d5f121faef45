/*
 * Holds one shared RepetitiveCallHandler whose handle result is whether HttpServiceTracer rejects
 * the given request context.
 */
package aries.runtime.tracer.db;

import aries.runtime.tracer.RequestContextView;
import aries.runtime.tracer.http.HttpServiceTracer;

public class TraceFilters2 {

    private TraceFilters2() {
    }

    public final static RepetitiveCallHandler FILTER = new RepetitiveCallHandler() {
        public boolean handle(RequestContextView context) throws Exception {
            return HttpServiceTracer.getInstance().isRejected(context);
        }
    };
}
