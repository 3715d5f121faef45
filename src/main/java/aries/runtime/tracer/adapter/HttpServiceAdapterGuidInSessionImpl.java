/*
 * Copies a guid stored in the HTTP session onto the active transaction when a request starts. The
 * session attribute name comes from the "guid_by_http_session" setting, or "guid" when that is
 * unset or empty. Requests without a session or without the attribute leave the transaction
 * unchanged. The remaining hooks do nothing.
 */
package aries.runtime.tracer.adapter;

import aries.base.config.ConfigRegister;
import aries.runtime.IAdapterHttpService;
import aries.runtime.tracer.wrapper.ActiveObjectWrapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class HttpServiceAdapterGuidInSessionImpl extends AbstractDefaultAdapter implements IAdapterHttpService {
	
	@Override
	public void start(Object req, Object res, Object activeObject) {
		if (req == null) {
			return;
		}
		HttpServletRequest request = (HttpServletRequest) req;
		
		// false keeps this lookup from creating a session for requests that have none.
		HttpSession hs = request.getSession(false);
		if (hs == null) return;
		
		String ra = ConfigRegister.find("guid_by_http_session");
		if (ra == null || ra.length() == 0) ra = "guid";
		// A non-String attribute value makes this cast throw, and nothing here catches it.
		String guidValue = (String)hs.getAttribute(ra);
		if (guidValue == null) return;
		
		// Only an ActiveObjectWrapper can receive the guid. Other objects are ignored.
		if (activeObject instanceof ActiveObjectWrapper) {
			((ActiveObjectWrapper)activeObject).setGuid(guidValue);
		}
	}
	
	public void end(Object activeObjectWrapper, Object activeObjectTrace, Object service, Throwable throwable) {
		//ignore
	}
	
	@Override
	public boolean reject(Object httpServiceRequest, Object httpServiceResponse, Object activeObject) {
		return false;
	}
	
	@Override
	public boolean rejectMessage(Object httpServiceRequest, Object httpServiceResponse, Object activeObject) {
		return false;
	}
	
	public void interceptServicePerformance(Object perf) {
		//ignore
	}
	
	@Override
	public String catchException(Throwable throwable) {
		return null;
	}

}
