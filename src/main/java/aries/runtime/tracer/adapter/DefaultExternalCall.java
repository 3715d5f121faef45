/*
 * Default naming for external calls. Names come from ordered parameters, from a String return
 * value, or by appending a callee to the caller with "+". When a source is missing, the caller's
 * name is trimmed at the matching naming marker. getType gives the same code for every call, and
 * catchException adds no text.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.control.bci.BCI_TYPE;
import aries.runtime.IAdapterExternalCall;

public class DefaultExternalCall extends AbstractDefaultAdapter implements IAdapterExternalCall {

	@Override
	public String getName(String caller, ParameterWrapper param) {
		return caller;
	}

	@Override
	public String changeNameByParameter(String caller, ParameterWrapper param) {
		return order(caller, param);
	}

	/**
	 * 리턴값으로부터 네이밍한다
	 */
	@Override
	public String changeNameByReturn(String caller, Object returnObject) {
		// A non-String or null return keeps the caller's name, cut at the return-naming marker.
		if (returnObject != null && returnObject instanceof String) {
			return (String) returnObject;
		}
		return removeDummyText(caller, BCI_TYPE.EXTERNAL_CALL_NAMING_RETURN.getType());
	}

	@Override
	public String appendName(String caller, String calleeName) {
		return caller + '+' + calleeName;
	}

	@Override
	public String appendNameByParameter(String caller, String calleeName, ParameterWrapper param) {
		return caller + '+' + order(calleeName, param);
	}

	@Override
	public String appendNameByReturn(String caller, String calleeName, Object returnObject) {
		// A null return falls back to a plain append. Any other value is appended by string
		// conversion: caller "a" and return 5 give "a+5".
		if (returnObject == null) {
			return appendName(caller, calleeName);
		}
		return caller + '+' + returnObject;
	}

	@Override
	public byte getType(String caller, ParameterWrapper param) {
		// Same code for every caller and parameter set.
		return 11;
	}

	@Override
	public String catchException(Object param, Object referer, Throwable throwable) {
		return null;
	}

}
