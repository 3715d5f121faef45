/*
 * Supplies a transaction guid from the ordered parameters or from a String return value. Otherwise
 * the caller's name is used unchanged.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.runtime.IAdapterGuid;

public class DefaultGuid extends AbstractDefaultAdapter implements IAdapterGuid {
	
	@Override
	public String setGuidByParameter(String caller, ParameterWrapper param) {
		return order(caller, param);
	}
	
	@Override
	public String setGuidByReturn(String caller, Object returnObject) {
		if (returnObject != null && returnObject instanceof String) {
			return (String) returnObject;
		}
		return caller;
	}
	
}
