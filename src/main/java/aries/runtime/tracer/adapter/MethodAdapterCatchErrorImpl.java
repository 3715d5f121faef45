/*
 * Method adapter that captures parameters in the single-line "+"-joined form, return values as
 * text, and exceptions as full stack traces.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.runtime.IAdapterMethod;

public class MethodAdapterCatchErrorImpl extends AbstractDefaultAdapter implements IAdapterMethod {
	
	public String captureParameter(String humanName, ParameterWrapper param) {
		return order(humanName, param);
	}
	
	public String captureReturn(String humanName, Object returnObject) {
		// Strings pass through unchanged, null stays null, and anything else becomes its toString.
		if (returnObject instanceof String) {
			return (String) returnObject;
		}
		if (returnObject == null) {
			return null;
		}
		return returnObject.toString();
	}
	
	@Override
	public String catchException(Throwable throwable) {
		return getStackTrace(throwable);
	}
	
}
