/*
 * Hooks the start and end of an application deploy. The start returns a context holding a new
 * event with an id and start time, which the host passes back at the end. The end stamps the end
 * time and application onto it. Then, when the enable_deploy_event_trace setting is on, it picks a
 * tracer and traces on the extract executor, passing the cache-updating callback and the change
 * check.
 */
package aries.control.deploy;

import aries.base.Parameter;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileDeploy;
import aries.control.ControlExecutors;
import aries.control.appserver.DeployCacheCallbacks;
import aries.control.appserver.DeployContext;
import aries.control.appserver.DeployTraceUtil;
import aries.control.appserver.DeployTracer;
import aries.control.appserver.FileChangeCheckers;
import aries.lang.record.DeployEvent;
import aries.util.DateUtil;
import aries.util.IdGen;

public class ProfileDeployer implements IProfileDeploy {

    @Override
    public Object deployWarStart(Parameter parameter) {
        Logger.debug("I018", "start deploy at " + DateUtil.getTimestampString(System.currentTimeMillis()));
        return new DeployContext(new DeployEvent(IdGen.nextLong(), System.currentTimeMillis()), parameter);
    }

    @Override
    public void deployWarEnd(Object application, Object deployContext, Throwable t) {
        // Anything other than a DeployContext, including null, is ignored.
        if (deployContext != null && deployContext instanceof DeployContext) {
            final DeployContext context = (DeployContext) deployContext; 
            context.event.endTime = System.currentTimeMillis();
            context.setApplication(application);
            if (ConfigCache.getBoolean("enable_deploy_event_trace")) {
                // Tracer creation and tracing run on the executor, so the deploy call returns
                // without waiting for them.
                ControlExecutors.extractDeployExecutor.submit(new Runnable() {

                    @Override
                    public void run() {
                        final DeployTracer tracer  = DeployTraceUtil.createTracer(context);
                        tracer.trace(context.event, DeployCacheCallbacks.cacheUpdater, FileChangeCheckers.changedChecker);
                    }
                    
                });
            }
        }
    }

    @Override
    public void deployDirectory(Object module, Object inhibitor) {}

}
