/*
 * Builds service names like the QAD variant but without inspecting argument bytes: the HTTP name
 * is the request URI, and parameter-based names and appended parts come from the inherited order
 * method.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.runtime.IAdapterServiceName;

import javax.servlet.http.HttpServletRequest;

/**有るかないかで変化する呼び出し名変換。
**/
public class ServiceNameAdapterIfExistValueImpl 
	extends AbstractDefaultAdapter implements IAdapterServiceName{

	@Override
	public String getHttpServiceName(Object request) {
		if(request instanceof HttpServletRequest){
			return ((HttpServletRequest)request).getRequestURI();
		}
		return null;
	}

	@Override
	public String getServiceName(String value, ParameterWrapper param) {
		return order(value, param);
	}

	@Override
	public String changeServiceName(String value, ParameterWrapper param) {
		return order(value, param);
	}

	@Override
	public String changeServiceName(String value, Object afterValue) {
		if(afterValue instanceof String){
			return (String)afterValue;
		}
		return value;
	}

	/**
	 * A null param gives null; otherwise the result of order on k is always joined after a plus
	 * sign, with no check for repeats.
	 */
	@Override
	public String appendServiceName(String value, String k, ParameterWrapper param) {
		if(param == null){
			return null;
		}
		return value + '+' + order(k, param);
	}

	@Override
	public String appendServiceName(String before, String key, Object returnObj) {
		if(returnObj == null){
			return null;
		}
		return before + '+' + returnObj;
	}

	@Override
	public String appendServiceName(String value, String k) {
		if(k == null){
			return null;
		}
		return value + '+' + k;
	}
	
}
