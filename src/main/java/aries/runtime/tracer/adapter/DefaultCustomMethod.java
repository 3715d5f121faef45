/*
 * Records custom-method profile steps on the current thread's active object. start creates a
 * PiMethod holding start time and CPU relative to the transaction start, registers the method text
 * under its id and pushes the step. The returned step must come back to end as referer. end fills
 * in elapsed time and CPU, reports any throwable with the configured method adapter's message,
 * then pops the step.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IAdapterCustomMethod;
import aries.lang.profile.PiMethod;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;

public class DefaultCustomMethod implements IAdapterCustomMethod {

	private final ActiveObjectMeter meter = ActiveObjectMeter.getInstance();

	@Override
	public Object start(int agentTextId, String text, int agentErrorId, String styleId, ParameterWrapper param) {
		try {
			ActiveObject ao = meter.get();
			// Outside a traced transaction nothing is recorded, and end later receives a null
			// referer.
			if (ao == null) {
				return null;
			}

			PiMethod aoStep = new PiMethod(agentTextId, ProfileUtil.calculateStartTime(ao.startTime), ProfileUtil.calculateProfileMethodCpuTime(ao.startCpu), true);
			AgentText.addMethod(agentTextId, text);
			ao.pushProfile(aoStep);
			return aoStep;
		} catch (Exception u) {
			ActiveObjectErrorRaiser.whenOccurThrowable(u);
		}
		// ignored
		return null;
	}

	@Override
	public void end(Object param, Object referer, Throwable throwable) {
		// Null means start skipped or failed, so there is no step to close.
		if (referer == null) {
			return;
		}

		try {
			ActiveObject ao = meter.get();
			if (ao == null) {
				return;
			}
			PiMethod aoStep = (PiMethod) referer;
			// Both deltas are measured on the same transaction-relative clock: stime 100 and now
			// 250 give time 150.
			aoStep.time = ProfileUtil.calculateStartTime(ao.startTime) - aoStep.stime;
			aoStep.cpu = ProfileUtil.calculateProfileMethodCpuTime(ao.startCpu) - aoStep.scpu;

			String msg = null;
			// Guarded on its own so a failing adapter still lets the step be popped, with msg left
			// null.
			try {
				msg = ProfileAdapter.getMethod().catchException(throwable);
			} catch (Throwable t) {
				Logger.info("B009", t, 10);
			}
			ActiveObjectErrorRaiser.raiseEventOrProfileWhenOccurThrowable(ao, throwable, msg, ConfigCache.getBoolean("enable_method_exception_event"));
			// Popped only after its times and error are recorded.
			ao.popProfile(aoStep);
		} catch (Exception u) {
			ActiveObjectErrorRaiser.whenOccurThrowable(u);
		}
	}

}
