/*
 * Contract for per-server tracers: prepare pulls what it needs from the deploy context, then trace
 * reports one deploy.
 */
package aries.control.appserver;

import aries.control.util.FileCallback;
import aries.lang.record.DeployEvent;

public interface DeployTracer {
    public boolean prepare(DeployContext deployContext);
    public boolean trace(DeployEvent event, FileCallback callback, FileCheck... checks);
}
