/*
 * Builds the per-thread method profile. start records a PiMethod with entry time and CPU offsets
 * and pushes it on the current active object; end fills in elapsed time and CPU, reports any
 * throwable and pops it. The object returned by start must be passed back to end, and a null
 * return, caused by no active object or a full profile, makes end do nothing. The capture methods
 * add parameter and return-value records, formatted by the profile adapter with toString as
 * fallback and cut to configured lengths. stackTrace fills in stacks for cached entries still
 * flagged new.
 */
package aries.runtime.tracer.db;

import aries.base.Parameter;
import aries.base.ParameterWrapper;
import aries.base.ThreadStack;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileMethod;
import aries.base.util.MethodStackCache;
import aries.base.vm.TraceInfoMethodStack;
import aries.lang.profile.PiMethod;
import aries.lang.profile.PiMethodParameter;
import aries.lang.profile.PiMethodReturn;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;
import aries.runtime.tracer.adapter.ProfileAdapter;

import java.util.List;

public class MethodProfiler implements IProfileMethod {
	
	private final ActiveObjectMeter objectMeter = ActiveObjectMeter.getInstance();
	
	@Override
	public Object start(int stapiId, String methodSignature) {
		try {
			final ActiveObject currentAo = objectMeter.get();
			if (currentAo == null) {
				return null;
			}
			
			if (currentAo.checkProfileMaxSize()) {
				return null;
			}

			// Both values are offsets from the active object's own start time and CPU, so end can
			// subtract them to get the method's duration.
			long currentTime = ProfileUtil.calculateStartTime( currentAo.startTime );
			long currentCpu  = ProfileUtil.calculateProfileMethodCpuTime( currentAo.startCpu );
			
			final PiMethod method = new PiMethod( stapiId, currentTime, currentCpu );
			currentAo.pushProfile( method );
			
			AgentText.addMethod( stapiId, methodSignature );
			return method;
		} catch (Exception e) {
			ActiveObjectErrorRaiser.whenOccurThrowable(e);
		}
		return null;
	}

	@Override
	public void end(Object mtdInfo) {
		end(mtdInfo, null);
	}
	
	@Override
	public void end(Object mtdInfo, Throwable throwable) {
		if (mtdInfo == null) {
			return;
		}
		
		try {
			final ActiveObject currentAo = objectMeter.get();
			if (currentAo == null) {
				return;
			}

			final PiMethod method = (PiMethod)mtdInfo;
			long currentTime = ProfileUtil.calculateStartTime( currentAo.startTime );
			// Duration is the current offset minus the entry offset; an entry at 120 and an end at
			// 450 give 330. cpu is derived the same way.
			method.time = currentTime - method.stime;
			
			long currentCpu  = ProfileUtil.calculateProfileMethodCpuTime( currentAo.startCpu );
			method.cpu = currentCpu - method.scpu;

			// The throwable, its captured text and the enable_method_exception_event setting go to
			// the error raiser before the pop; throwable is null when the one-argument end calls
			// this.
			ActiveObjectErrorRaiser.raiseEventOrProfileWhenOccurThrowable(currentAo, throwable, captureException(throwable), ConfigCache.getBoolean("enable_method_exception_event"));
			
			currentAo.popProfile( method );
			
		} catch (Exception e) {
			ActiveObjectErrorRaiser.whenOccurThrowable(e);
		}
	}

	@Override
	public void capture(int apiId, String apiType, Parameter param) {
		// A null Parameter records nothing, whereas a null return value is still recorded, as the
		// text "null".
		if (param == null) return;
		
		final ActiveObject currentAo = objectMeter.get();
		if (currentAo == null) {
			return;
		}

		PiMethodParameter methodParam = new PiMethodParameter( apiId, ProfileUtil.calculateStartTime(currentAo.startTime), 
				ProfileUtil.calculateProfileMethodCpuTime(currentAo.startCpu), captureParameterValue(apiType, param) );
		
		currentAo.addProfile( methodParam );
	}

	@Override
	public void capture(int stapiId, String apiType, Object returnValue) {
		final ActiveObject currentAo = objectMeter.get();
		if (currentAo == null) {
			return;
		}

		PiMethodReturn methodReturn = new PiMethodReturn( stapiId, ProfileUtil.calculateStartTime(currentAo.startTime), 
				ProfileUtil.calculateProfileMethodCpuTime(currentAo.startCpu), captureReturnValue(apiType, returnValue)  );

		currentAo.addProfile( methodReturn );
	}
	
    
    private String captureException(Throwable throwable) {
        try {
        	return ProfileAdapter.getMethod().catchException(throwable);
        } catch (Throwable t2) {Logger.info("B009",t2,10);}
        
        return null;
    }



	private String captureParameterValue(String apiType, Parameter param) {
    	// The adapter's text is used first; if it returns null or throws, the Parameter's own
    	// toString is used.
    	String value = captureParameter2(apiType, param);
    	if (value == null) {
        	value = param.toString();
    	}
    	
    	int mx = ConfigCache.getInt("profile_method_parameter_value_length");
    	
    	return truncate( value, mx);
    }
    
    private String captureParameter2(String apiType, Parameter param) {
        try {
        	return ProfileAdapter.getMethod().captureParameter(apiType, new ParameterWrapper(param));
        } catch (Throwable e) {Logger.info("B009",e,10);}
        
        return null;
    }
    
	private String captureReturnValue(String apiType, Object returnObj) {
    	String value = captureReturn2(apiType, returnObj);
    	if (value == null) {
        	try {
        		// If toString throws, value stays null and a null string is stored after truncate.
        		value = returnObj == null ? "null" : returnObj.toString();
        	} catch (Throwable t2) {Logger.info("B009",t2,10);}
    	}
    	
    	int mx = ConfigCache.getInt("profile_method_return_value_length");
    	
    	return truncate( value, mx);
    }

    
	private String truncate(String param, int maxLen) {
        if (param != null && param.length() > maxLen) {
        	// With a limit of 5, "abcdefgh" becomes "abcde..."; strings at or under the limit, and
        	// null, are returned unchanged.
        	return param.substring(0, maxLen) + "...";
        }
        
        return param;
    }

	
    private String captureReturn2(String apiType, Object returnObj) {
        try {
            return ProfileAdapter.getMethod().captureReturn(apiType, returnObj);
        } catch (Throwable t2) {Logger.info("B009",t2,10);}
        
        return null;
    }

	@Override
	public void stackTrace(String rootCacheKey) {
		// Nothing is filled in when the thread has no active object.
		if (objectMeter.get() == null) {
			return;
		}
		
		List<TraceInfoMethodStack> lst = MethodStackCache.getInstance().findListForCache(rootCacheKey);
		for (TraceInfoMethodStack e : lst) {
			if (e == null) continue;
			
			// Entries are filled only while newStack is set, and the flag is cleared afterwards,
			// so later calls for the same cache key skip them until newStack is set again.
			if (e.newStack == false) {
				continue;
			}
			
			e.stack       = ThreadStack.getStack(2);
			e.newStack    = false;
		}
	}

}
