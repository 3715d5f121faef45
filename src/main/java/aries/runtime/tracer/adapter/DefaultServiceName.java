/*
 * Default service naming. HTTP services are named by request URI. Other services are named from
 * ordered parameters, from a String return value, or by appending a callee to the caller with "+".
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.runtime.IAdapterServiceName;

import javax.servlet.http.HttpServletRequest;

public class DefaultServiceName extends AbstractDefaultAdapter implements IAdapterServiceName {

	@Override
	public String getHttpServiceName(Object object) {
		// Non-servlet objects get no name. The servlet request URI carries no query string.
		if (object instanceof HttpServletRequest) {
			HttpServletRequest req = (HttpServletRequest) object;
			return req.getRequestURI();
		}
		return null;
	}

	@Override
	public String getServiceName(String caller, ParameterWrapper param) {
		return order(caller, param);
	}
	
	@Override
	public String changeServiceName(String caller, ParameterWrapper param) {
		return order(caller, param);
	}

	/**
	 * 리턴값으로부터 ServiceName을 바꾼다.
	 */
	@Override
	public String changeServiceName(String caller, Object returnObject) {
		// A non-String return keeps the caller unchanged, with no marker trimming here.
		if (returnObject instanceof String) {
			return (String) returnObject;
		}
		return caller;
	}
	
	@Override
	public String appendServiceName(String caller, String calleeName) {
		return caller + '+' + calleeName;
	}
	
	@Override
	public String appendServiceName(String caller, String calleeName, ParameterWrapper param) {
		return caller + '+' + order(calleeName, param);
	}
	
	@Override
	public String appendServiceName(String caller, String calleeName, Object returnObject) {
		// No null check, so a null return is appended as the text "null".
		return caller + '+' + returnObject;
	}

}
