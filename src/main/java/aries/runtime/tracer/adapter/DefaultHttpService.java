package aries.runtime.tracer.adapter;

import aries.runtime.IAdapterHttpService;

public class DefaultHttpService implements IAdapterHttpService {
	
	//make this blank
	@Override
	public void start(Object req, Object res, Object activeObject) {
		//ignore
	}

	//make this blank
	@Override
	public void end(Object activeObjectWrapper, Object activeObjectTrace, Object service, Throwable throwable) {
		//ignore
	}
	
	//make it return false
	@Override
	public boolean reject(Object req, Object res, Object activeObject) {
		// ignore
		return false;
	}
	
	//make it return false
	@Override
	public boolean rejectMessage(Object req, Object res, Object activeObject) {
		// ignore
		return false;
	}
	
	//make it return null
	@Override
	public String catchException(Throwable throwable) {
		return null;
	}

	@Override
	public void interceptServicePerformance(Object perf) {
		//ignore
	}
}
