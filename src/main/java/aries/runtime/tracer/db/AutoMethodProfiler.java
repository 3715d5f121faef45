/*
 * Records a method entry as an auto-flagged PiMethod on the current thread's active object, but
 * only while the enable_auto_profile setting is true. It replaces the parent's start, and the
 * inherited end closes the record the same way it closes any other.
 */
package aries.runtime.tracer.db;

import aries.base.config.ConfigCache;
import aries.base.profile.IProfileMethod;
import aries.lang.profile.PiMethod;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;

public class AutoMethodProfiler extends MethodProfiler implements IProfileMethod {
	
	private final ActiveObjectMeter objectMeter2 = ActiveObjectMeter.getInstance();
	
	@Override
	public Object start(int stapiId, String methodSignature) {
		if ( ! ConfigCache.getBoolean("enable_auto_profile") ) {
			return null;
		}
		
		try {
			final ActiveObject currentAo = objectMeter2.get();
			if (currentAo == null) {
				return null;
			}
			
			// Returning null here, or in any other early exit, makes the matching end call do
			// nothing, since end ignores a null argument.
			if (currentAo.checkProfileMaxSize()) {
				return null;
			}

			PiMethod method = new PiMethod();
			method.key   = stapiId;
			method.stime = ProfileUtil.calculateStartTime( currentAo.startTime );
			method.scpu  = ProfileUtil.calculateProfileMethodCpuTime( currentAo.startCpu );
			// Timing is set as in MethodProfiler.start, as offsets from the active object's start
			// time and CPU; only the auto flag differs.
			method.auto  = true;
			
			currentAo.pushProfile( method );
			
			AgentText.addMethod( stapiId, methodSignature );
			return method;
		} catch (Exception e) {
			ActiveObjectErrorRaiser.whenOccurThrowable(e);
		}
		return null;
	}
}
