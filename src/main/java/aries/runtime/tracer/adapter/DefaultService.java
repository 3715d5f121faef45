/*
 * No-op service adapter: it never rejects a service, its return hooks give false, 0 and null, and
 * start, end and performance interception do nothing.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.runtime.IAdapterService;

public class DefaultService implements IAdapterService {
	
	@Override
	public boolean reject(String humanName, ParameterWrapper param) {
		//ignore
		return false;
	}
	
	@Override
	public boolean rboolean(Object returnObject) {
		//ignore
		return false;
	}
	
	@Override
	public int rint(Object returnObject) {
		//ignore
		return 0;
	}
	
	@Override
	public Object rObject(Object returnObject) {
		//ignore
		return null;
	}
	
	@Override
	public void start(String humanName, ParameterWrapper param, Object caller) {
		//ignore
	}
	
	@Override
	public void end(Object param, Object referer, Throwable throwable) {
		// ignore
	}

	@Override
	public void interceptServicePerformance(Object perf) {
		//ignore
	}
}
