/*
 * No-op tracer for hosts DeployTraceUtil does not recognise. prepare logs the host object and
 * parameter, and both methods report success so no fallback replaces it.
 */
package aries.control.appserver;

import aries.base.log.Logger;
import aries.control.util.FileCallback;
import aries.lang.record.DeployEvent;

public class UnsupportedEnvTracer implements DeployTracer {

    @Override
    public boolean prepare(DeployContext parameter) {
        Logger.info("D010", "Deploy tracer not support current environment(" + parameter.parameter.getThis() + parameter.parameter.toString() + ")");
        return true;
    }

    @Override
    public boolean trace(DeployEvent event, FileCallback callback, FileCheck... checks) {
        return true;
    }

}
