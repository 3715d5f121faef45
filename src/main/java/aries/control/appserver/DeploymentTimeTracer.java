/*
 * Traces the File argument of the intercepted call through BaseFileTracer, but skips it when the
 * host's getDeploymentTime value for the application matches the value seen last time. The
 * reflected method and the per-application times live in static fields. Every instance therefore
 * shares them, and a reflection failure in one clears them for all.
 */
package aries.control.appserver;

import aries.base.Parameter;
import aries.base.log.Logger;
import aries.control.util.FileCallback;
import aries.lang.record.DeployEvent;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DeploymentTimeTracer extends BaseFileTracer implements DeployTracer {

    private File file;
    private String appName;
    private Object target;
    private static Method deploymentTimeMethod;
    /**
     * Maps application name to an AtomicLong holding the last deployment time seen.
     */
    private static Map lastTimes;
    static {
        deploymentTimeMethod = null;
        lastTimes = new ConcurrentHashMap();
    }
    
    @Override
    public boolean prepare(DeployContext deployContext) {
        final Parameter parameter = deployContext.parameter;
        
        // Keeps the last File among the arguments; none makes prepare fail.
        for (Object obj : parameter.getValues()) {
            if (obj instanceof File) {
                this.file = (File) obj;
            }
        }
        
        this.target = parameter.getThis();
        this.appName = parameter.getFirstString();
        // Looked up once and then reused; after reset, the next prepare looks it up again.
        this.findDeploymentTimeMethod(parameter);
        return file != null;
    }
    
    private void findDeploymentTimeMethod(Parameter parameter) {
        if (deploymentTimeMethod != null) {
            return;
        }
        
        try {
            deploymentTimeMethod = parameter.getThis().getClass().getDeclaredMethod("getDeploymentTime", String.class);
        } catch (NoSuchMethodException nsme) {
            Logger.info("D010", nsme.getMessage());
            Logger.debug("D010", nsme);
        }
    }
    
    private boolean isUnchanged() {
        if (deploymentTimeMethod == null) {
            return false;
        }
        
        try {
            final long invokeTime = ((Long) deploymentTimeMethod.invoke(this.target, this.appName)).longValue();
            // Example: the first call for an app with time 5000 stores 5000 and returns false, so
            // tracing runs; a later call that still returns 5000 gives true and tracing is
            // skipped.
            if (lastTimes.get(this.appName) != null && invokeTime == ((AtomicLong) lastTimes.get(this.appName)).longValue()) {
                return true;
            }
            
            lastTimes.put(this.appName, new AtomicLong(invokeTime));
        } catch (IllegalAccessException e) {
            this.reset();
            Logger.debug("D010", e);
        } catch (InvocationTargetException e) {
            this.reset();
            Logger.debug("D010", e);
        }
        return false;
    }

    /**
     * With the method cleared, isUnchanged returns false until a later prepare finds it again, so
     * no deploy is skipped by time meanwhile.
     */
    private void reset() {
        deploymentTimeMethod = null;
        lastTimes.clear();
    }

    @Override
    public boolean trace(DeployEvent event, FileCallback callback, FileCheck... checks) {
        return !isUnchanged() && traceFile(event, this.file, callback, checks);
    }

}
