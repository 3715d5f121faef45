/*
 * No-op tracer returned when the chosen tracer's prepare fails; prepare logs the context, and both
 * methods report success without tracing anything.
 */
package aries.control.appserver;

import aries.base.log.Logger;
import aries.control.util.FileCallback;
import aries.lang.record.DeployEvent;

public class FallbackDeployTracer implements DeployTracer {

    @Override
    public boolean prepare(DeployContext context) {
        Logger.info("D010", "Deploy tracer need more information for trace");
        Logger.debug("D010", context.toString());
        return true;
    }

    @Override
    public boolean trace(DeployEvent event, FileCallback callback, FileCheck... checks) {
        return true;
    }

}
