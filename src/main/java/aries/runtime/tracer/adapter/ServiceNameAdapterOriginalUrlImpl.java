/*
 * Records the original request URI as a profile entry instead of using it as the HTTP service
 * name, and otherwise builds names through the inherited order method.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.runtime.IAdapterServiceName;
import aries.runtime.tracer.ProfileUtil;

import javax.servlet.http.HttpServletRequest;

/**元のURLをそのままログ上に出力する。
**/
public class ServiceNameAdapterOriginalUrlImpl 
	extends AbstractDefaultAdapter implements IAdapterServiceName{

	/**
	 * Always returns null; for an HttpServletRequest it first adds "Original URL = " plus the
	 * request URI through ProfileUtil.addProfile.
	 */
	@Override
	public String getHttpServiceName(Object request) {
		if(request != null && (request instanceof HttpServletRequest)){
			HttpServletRequest httpReq = (HttpServletRequest)request;
			ProfileUtil.addProfile(new StringBuilder().append("Original URL = ").append(httpReq.getRequestURI()).toString());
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
		if(afterValue != null && (afterValue instanceof String)){
			return (String)afterValue;
		}
		return value;
	}

	@Override
	public String appendServiceName(String before, String key, ParameterWrapper param) {
		return before + '+' + order(key, param);
	}

	/**
	 * These two appends have no null checks, so a null returnObj or k is joined as the text null,
	 * e.g. svc+null.
	 */
	@Override
	public String appendServiceName(String before, String key, Object returnObj) {
		return before + '+' + returnObj;
	}

	@Override
	public String appendServiceName(String value, String k) {
		return value + '+' + k;
	}
	
}
