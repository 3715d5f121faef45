/*
 * Tags the HTTP response with the transaction's key when the request carries a "JAKey" marker. The
 * marker is looked for as a request header, then inside User-Agent, then as a cookie name. The
 * header set is the product name in upper case plus "_KEY". Its value is the transaction id, start
 * time and configured domain id joined by underscores. All other hooks do nothing, never reject
 * and report no exception text.
 */
package aries.runtime.tracer.adapter;

import aries.Product;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.IAdapterHttpService;
import aries.runtime.tracer.wrapper.ActiveObjectWrapper;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ArgosHttpService implements IAdapterHttpService {

	@Override
	public void interceptServicePerformance(Object perf) {

	}

	@Override
	public void start(Object httpRequest, Object httpResponse, Object activeObject) {
		if (httpRequest == null) {
			// Without a request there is nothing to inspect or tag.
			return;
		}
		try {
			HttpServletRequest request = (HttpServletRequest) httpRequest;
			HttpServletResponse response = (HttpServletResponse) httpResponse;
			String jakey = request.getHeader("JAKey");
			ActiveObjectWrapper aoWrapper = (ActiveObjectWrapper) activeObject;
			// Built before any marker check: txid 12, start time 345 and domain id 7 give
			// "12_345_7".
			String txid = aoWrapper.getTxid() + "_" + aoWrapper.getStartTime() + "_" + ConfigCache.getValue("domain_id");

			// The first matching source sets the header once and returns, so later sources are not
			// examined.
			if (jakey != null && jakey.length() > 0) {
				response.setHeader(Product.NAME.toUpperCase() + "_KEY", txid);
				return;
			}
			String userAgent = request.getHeader("User-Agent");
			if (userAgent != null) {
				if (userAgent.contains("JAKey")) {
					response.setHeader(Product.NAME.toUpperCase() + "_KEY", txid);
					return;
				}
			}

			Cookie[] cookies = request.getCookies();
			if (cookies == null) return;

			for (Cookie cookie : cookies) {
				if (!"JAKey".equals(cookie.getName()))
					continue;
				response.setHeader(Product.NAME.toUpperCase() + "_KEY", txid);
				break;
			}
		} catch (Throwable ig) {
			Logger.debug("ArgosHttpService", ig);
		}
	}

	@Override
	public void end(Object activeObjectWrapper, Object activeObjectTrace, Object service, Throwable throwable) {

	}

	@Override
	public boolean reject(Object httpRequest, Object httpResponse, Object activeObject) {
		return false;
	}

	@Override
	public boolean rejectMessage(Object httpRequest, Object httpResponse, Object activeObject) {
		return false;
	}

	@Override
	public String catchException(Throwable throwable) {
		return null;
	}
}
