/*
 * Copies a user id stored in the HTTP session onto the active transaction when a request starts.
 * The attribute name comes from the "userid_by_http_session" setting, or "userid" when unset or
 * empty. Missing requests, sessions or attributes leave the transaction unchanged. The other hooks
 * do nothing and never reject.
 */
package aries.runtime.tracer.adapter;

import aries.base.config.ConfigCache;
import aries.runtime.IAdapterHttpService;
import aries.runtime.tracer.wrapper.ActiveObjectWrapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class HttpServiceAdapterUserIdInSessionImpl extends AbstractDefaultAdapter implements IAdapterHttpService {
	
	@Override
	public void start(Object req, Object res, Object activeObject) {
		if (req != null) {
			HttpServletRequest request = (HttpServletRequest) req;
			
			// false keeps this lookup from creating a session.
			HttpSession hs = request.getSession(false);
			
			// 없을수도 있으니 주의해야 함!
			if (hs == null) {
				return;
			}
			
			// Read from ConfigCache on each request, so a changed setting applies to the next
			// request.
			String ra = ConfigCache.getValue("userid_by_http_session");
			if (ra == null || ra.length() == 0)
				ra = "userid";
			// The cast throws for a non-String attribute, and the exception is not caught here.
			String userIdValue = (String) hs.getAttribute(ra);
			
			if (userIdValue == null) {
				return;
			}
			
			// Other activeObject types silently receive no user id.
			if (activeObject instanceof ActiveObjectWrapper) {
				ActiveObjectWrapper aow = (ActiveObjectWrapper) activeObject;
				aow.setUserId(userIdValue);
			}
		}
	}
	
	@Override
	public void end(Object activeObjectWrapper, Object activeObjectTrace, Object service, Throwable throwable) {
		// ignore
	}
	
	@Override
	public boolean reject(Object req, Object res, Object activeObject) {
		// ignore
		return false;
	}
	
	@Override
	public boolean rejectMessage(Object httpServiceRequest, Object httpServiceResponse, Object activeObject) {
		// ignore
		return false;
	}
	
	@Override
	public void interceptServicePerformance(Object perf) {
		//ignore
	}
	
	public String catchException(Throwable throwable) {
		return null;
	}
}
