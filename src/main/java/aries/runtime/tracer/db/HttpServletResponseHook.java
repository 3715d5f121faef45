/*
 * When enable_detect_http_incomplete_request is on, a 404 sent through sendError marks the
 * thread's active object with error type 1022 and its service name. Only 404 is handled, and each
 * active object is marked at most once.
 */
package aries.runtime.tracer.db;

import aries.base.config.ConfigCache;
import aries.base.profile.IProfileHttpServletResponse;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;

public class HttpServletResponseHook implements IProfileHttpServletResponse {

    @Override
    public void sendError(int statusCode) {
        // disabled
        if(!ConfigCache.getBoolean("enable_detect_http_incomplete_request"))
            return;
        if (statusCode == 404) {
            ActiveObject activeObject = ActiveObjectMeter.getInstance().get();
            // 无 ao，不需要标注；或已标注，不重复标注
            if (activeObject != null && !(activeObject.errorTypeOrZero == 1022)) {
                ActiveObjectErrorRaiser.raise((short) 1022, "url="+ activeObject.serviceName, true);
            }
        }
        return;
    }
}
