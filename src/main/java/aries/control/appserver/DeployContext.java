/*
 * Carries one deployment's event and parameter from its start hook to its end hook. The
 * application object is set in between, and toString shows all three.
 */
package aries.control.appserver;

import aries.base.Parameter;
import aries.lang.record.DeployEvent;

/**
 * One deployment, carried from deployWarStart to deployWarEnd.
 */
public class DeployContext {
    public final DeployEvent event;
    public final Parameter parameter;
    /**
     * Null until setApplication runs, so an earlier getApplication returns null.
     */
    private Object application;

    public DeployContext(DeployEvent event, Parameter parameter) {
        this.event = event;
        this.parameter = parameter;
    }

    public void setApplication(Object application) {
        this.application = application;
    }

    public Object getApplication() {
        return application;
    }

    @Override
    public String toString() {
        return "DeployContext [event=" + event + ", parameter=" + parameter + ", application=" + application + "]";
    }
}
