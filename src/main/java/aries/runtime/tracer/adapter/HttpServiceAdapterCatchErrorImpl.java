/*
 * HTTP service adapter whose only effect is reporting a caught exception as its full stack trace
 * text. The other hooks do nothing and never reject.
 */
package aries.runtime.tracer.adapter;

import aries.runtime.IAdapterHttpService;

public class HttpServiceAdapterCatchErrorImpl extends AbstractDefaultAdapter implements IAdapterHttpService {

	@Override
	public void start(Object req, Object res, Object activeObject) {
		//ignore
	}
	
	public void end(Object activeObjectWrapper, Object activeObjectTrace, Object service, Throwable throwable) {
		//ignore
	}
	
	@Override
	public boolean reject(Object req, Object res, Object activeObject) {
		// ignore
		return false;
	}
	
	@Override
	public boolean rejectMessage(Object req, Object res, Object activeObject) {
		// ignore
		return false;
	}
	
	@Override
	public String catchException(Throwable throwable) {
		// The whole stack trace is the exception message handed to the tracer.
		return getStackTrace(throwable);
	}
	
	public void interceptServicePerformance(Object perf) {
		//ignore
	}
}
