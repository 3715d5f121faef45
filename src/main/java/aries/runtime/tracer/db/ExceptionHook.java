/*
 * Turns a Throwable into a PiException profile entry on a traced request. It records the class
 * name, the message, a stack taken with the depth limit maxStackDepth, and start time and CPU
 * offsets relative to the active object. The two profile overloads differ only in where the active
 * object comes from: the meter's current one for this thread, or the context argument.
 */
package aries.runtime.tracer.db;

import aries.base.ThreadStack;
import aries.base.profile.IProfileException;
import aries.lang.profile.PiException;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;

public class ExceptionHook implements IProfileException {

    private final ActiveObjectMeter meter;
    private static final int maxStackDepth = 20;

    public ExceptionHook() {
        meter = ActiveObjectMeter.getInstance();
    }

    @Override
    public void profile(Throwable ex) {
        // With no active object on this thread, the exception is not recorded.
        ActiveObject activeObject = meter.get();
        if (activeObject == null || ex == null) {
            return;
        }
        PiException exception = new PiException();
        exception.name = ex.getClass().getName();
        exception.message = ex.getMessage();
        exception.stacks = AgentText.addThreadStack(ThreadStack.getStack(ex, 0, maxStackDepth));
        exception.stime = ProfileUtil.calculateStartTime(activeObject.startTime);
        exception.scpu = ProfileUtil.calculateProfileMethodCpuTime(activeObject.startCpu);
        ProfileUtil.addProfile(activeObject, exception);
    }

    @Override
    public void profile(Object ctx, Throwable ex){
        if (ctx == null || ex == null) {
            return;
        }
        // The context must be an ActiveObject; anything else throws ClassCastException back to the
        // caller.
        ActiveObject activeObject = (ActiveObject)ctx;
        PiException exception = new PiException();
        exception.name = ex.getClass().getName();
        exception.message = ex.getMessage();
        exception.stacks = AgentText.addThreadStack(ThreadStack.getStack(ex, 0, maxStackDepth));
        exception.stime = ProfileUtil.calculateStartTime(activeObject.startTime);
        exception.scpu = ProfileUtil.calculateProfileMethodCpuTime(activeObject.startCpu);
        ProfileUtil.addProfile(activeObject, exception);
    }
}
