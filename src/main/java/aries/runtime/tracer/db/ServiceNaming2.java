/*
 * Names the current request's service from instrumented parameters, return values and appended API
 * names, asking the profile adapter's service-name hook for the text. While an external call is in
 * progress, parameter and return naming goes to the external-call renamer instead. The
 * serviceNameUseFirstExecute and serviceAppendNameUseFirstExecute flags are set from configuration
 * once a naming pass gets through, and they make later calls of the same kind return early. Every
 * change goes through setServiceName, which rehashes the name and publishes it to AgentText.
 */
package aries.runtime.tracer.db;

import aries.base.Parameter;
import aries.base.ParameterWrapper;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IServiceNaming;
import aries.control.bci.BCI_TYPE;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.adapter.ProfileAdapter;
import aries.util.Cast;
import aries.util.HashUtil;
import aries.util.StringUtils;

public class ServiceNaming2 implements IServiceNaming {

    private final ActiveObjectMeter objectMeter = ActiveObjectMeter.getInstance();
    private final ExternalCallRenamer externalNaming = new ExternalCallRenamer();
	
	@Override
	public void naming(int apiId, String apiType, Parameter param) {
		final ActiveObject currentAo = objectMeter.get();
		if (currentAo == null) {
			return;
		}

		// During an external call the value names that call, so it goes to the renamer and the
		// service name is left untouched.
		if (currentAo.externalCallStarted) {
			externalNaming.setNameByParameter(currentAo, apiType, param);
			return;
		}

		nameFromParameter(currentAo, apiType, param);
	}

	private void nameFromParameter(final ActiveObject currentAo, String apiType, Parameter param) {
		if (currentAo.serviceNameUseFirstExecute) {
		    return;
		}

		if (apiType == null) {
			return;
		}

		// API types tagged for external-call naming are ignored outside an external call.
		if (apiType.contains( BCI_TYPE.EXTERNAL_CALL_NAMING_PARAMETER.getType() )) {
			return;
		}

		try {
		    String srvName = ProfileAdapter.getServiceName().changeServiceName(apiType, new ParameterWrapper(param));
			applyNamingResult( currentAo, srvName, apiType, param );
			
		    // This is set even when the name did not change; if the setting is true, parameter,
		    // return and inner naming all stop for the rest of this request.
		    currentAo.serviceNameUseFirstExecute = ConfigCache.getBoolean( "profile_service_name_use_first_execute" );
		} catch (Throwable e) {Logger.info("B009",e,10);}
	}

	@Override
	public void naming(int apiId, String apiType, Object returnObject) {
		final ActiveObject currentAo = objectMeter.get();
		if (currentAo == null) {
			return;
		}

		if (currentAo.externalCallStarted) {
	        externalNaming.setNameByReturn(currentAo, apiType, returnObject);
	        return;
		}

		if (currentAo.serviceNameUseFirstExecute) {
		    return;
		}

		if (apiType == null) {
			return;
		}
		
		if (apiType.contains( BCI_TYPE.EXTERNAL_CALL_NAMING_RETURN.getType() )) {
			return;
		}
		
		try {
		    String srvName = ProfileAdapter.getServiceName().changeServiceName(apiType, returnObject);
		    applyNamingReturn( currentAo, srvName, returnObject );
			
		    currentAo.serviceNameUseFirstExecute = ConfigCache.getBoolean( "profile_service_name_use_first_execute" );
		} catch (Throwable e) {Logger.info("B009",e,10);}
	}
	
	@Override
	public void namingUseInner(int apiId, String apiType, Parameter param) {	
		final ActiveObject currentAo = objectMeter.get();
		if (currentAo == null) {
			return;
		}

		if (currentAo.serviceNameUseFirstExecute) {
		    return;
		}

		String customized = null;
		try {
			customized = ProfileAdapter.getServiceName().changeServiceName(apiType, new ParameterWrapper(param));
		} catch (Throwable e) {Logger.info("B009",e,10);}
		
		// An adapter result equal to the current name returns here without setting the
		// first-execute flag.
		if (customized != null && customized.equals(currentAo.serviceName)) {
			return;
		}

		// With no adapter result, the first parameter string is used instead; if that is null too,
		// chooseServiceName falls back to apiType.
		if (customized == null && param != null) {
			customized = param.getFirstString();
		}
		
		// Unlike naming, this runs even during an external call and does not filter on the API
		// type.
		setServiceName(currentAo, chooseServiceName(currentAo.serviceName, customized, apiType, param));
		currentAo.serviceNameUseFirstExecute = ConfigCache.getBoolean( "profile_service_name_use_first_execute" );
	}

	private String chooseServiceName(String ezName, String customized, String apiType, Parameter param) {
		// When the current name holds appended parts and its '+' count is not one less than the
		// parameter count, the tail is kept: for "svc+a+b" with two parameters, 2 differs from 1,
		// so customized "x" becomes "x+b".
		if (ezName != null && ezName.contains("+") && ! plusCountMatchesParams(ezName, param)) {
			return customized == null ? apiType : appendRemainder(ezName, customized, param);
		}
			
		return customized == null ? apiType : customized;
	}

	private boolean plusCountMatchesParams(String sname, Parameter param) {
		if (param == null || sname == null) return false;
		
		int start = 0;
		for (int i = 0; i < sname.length(); i++) {
			if (sname.charAt(i) == '+') {
				start++;
			}
		}
		
		// True when the name splits into as many '+'-separated parts as there are parameters, such
		// as "a+b" with two parameters.
		return start == param.size() -1;
	}

	private String appendRemainder(String ezName, String customized, Parameter param) {
	    final int offset = lastPlusIndex(ezName, param);
	    return customized + (offset < 0 ? "" : ezName.substring(offset));
	}

	// Index of the '+' reached after stepping once per parameter, or the first '+' if none.
	private int lastPlusIndex(String ezName, Parameter param) {
		if (param == null) {
			return ezName.indexOf('+');
		}

		int offset = -1;
		for (int i = 0; i < param.size() ; i++) {
		    // Each pass finds the next '+' after the previous one; if a pass finds none, offset
		    // becomes -1 and the next search starts again at 0.
		    offset = ezName.indexOf('+', offset == -1 ? 0 : offset + 1);
		}
		
		return offset == -1 ? ezName.indexOf('+') : offset; 
	}

	@Override
	public void appendNaming(String apiName) {
		final ActiveObject currentAo = objectMeter.get();
		if (currentAo == null) {
			return;
		}

		if (currentAo.serviceAppendNameUseFirstExecute) {
		    return;
		}

		try {
		    String servName = ProfileAdapter.getServiceName().appendServiceName(currentAo.serviceName, apiName);
		    // The call stops when the adapter returns null or the current name already contains
		    // "+apiName", so repeated calls do not append the same part twice.
		    if (servName == null || containsAppendedName(currentAo.serviceName, apiName)) {
		        return;
		    }
		    
			setServiceName(currentAo, servName);
			currentAo.serviceAppendNameUseFirstExecute = ConfigCache.getBoolean( "service_append_naming_use_first_execute" );
		} catch (Throwable e) {Logger.info("B009",e,10);}
	}

	@Override
	public void appendNaming(String apiName, Parameter param) {
		final ActiveObject currentAo = objectMeter.get();
		if (currentAo == null) {
			return;
		}

		if (currentAo.serviceAppendNameUseFirstExecute) {
		    return;
		}

		try {
		    String servName = ProfileAdapter.getServiceName().appendServiceName(currentAo.serviceName, apiName, new ParameterWrapper(param));
			// The check uses the '+'-joined values of the ordered parameters, built by
			// joinParamValues.
			if (servName == null || containsAppendedParam(currentAo.serviceName, param)) {
				return;
			}
			
			applyNamingResult(currentAo, servName, apiName, param);
			currentAo.serviceAppendNameUseFirstExecute = ConfigCache.getBoolean( "service_append_naming_use_first_execute" );
		} catch (Throwable e) {
			Logger.info("B009",e,10);
		}
	}

	@Override
	public void appendNaming(String apiName, Object returnObj) {
		final ActiveObject currentAo = objectMeter.get();
		if (currentAo == null) {
			return;
		}

		if (currentAo.serviceAppendNameUseFirstExecute) {
		    return;
		}

		try {
		    String servName = ProfileAdapter.getServiceName().appendServiceName(currentAo.serviceName, apiName, returnObj);
			// String concatenation turns a null returnObj into "null", so a name already holding
			// "+null" also counts as appended.
			if (servName == null || containsAppendedValue(currentAo.serviceName, returnObj)) {
				return;
			}
			
			applyNamingReturn(currentAo, servName, returnObj);
			currentAo.serviceAppendNameUseFirstExecute = ConfigCache.getBoolean( "service_append_naming_use_first_execute" );
		} catch (Throwable e) {Logger.info("B009",e,10);}
	}
	

	private void publishServiceName(ActiveObject currentAo) {
		// This publishes only when the changed flag is set; setServiceName always sets the flag
		// just before calling here.
		if (currentAo.serviceNameChanged) {
			AgentText.addServiceName(currentAo.serviceHash, currentAo.serviceName);
		}
	}

	private void setServiceName(final ActiveObject currentAo, String appended) {
		currentAo.serviceName = appended;
		// The hash is recomputed from the new name, so serviceHash and serviceName stay paired in
		// what is published.
		currentAo.serviceHash = HashUtil.hash( currentAo.serviceName );
		
		currentAo.serviceNameChanged = true;
		publishServiceName(currentAo);
	}


	private void applyNamingResult(final ActiveObject currentAo, String customized, String apiName, Parameter param) {
		// An adapter result equal to the current name changes nothing; a null result falls back to
		// the first parameter string, then to apiName.
		if (customized != null && ! customized.equals(currentAo.serviceName)) {
			setServiceName(currentAo, customized);
		} else if (customized == null) {
			if (param != null) {
				customized = param.getFirstString();
			}
			
			setServiceName(currentAo, customized == null ? apiName : customized);
		}
	}	

	private void applyNamingReturn(final ActiveObject currentAo, String customized, Object returnObject) {
		if (customized != null) {
			if ( !customized.equals(currentAo.serviceName) ) {
				setServiceName(currentAo, customized);
			}
		} else {
			// With no adapter result, only a String return value becomes the name; any other type
			// leaves the name unchanged.
			if (returnObject instanceof String) {
				setServiceName(currentAo, (String)returnObject);
			}
		}
	}
	
	
	private boolean containsAppendedName(String svrName, String apiName) {
		return svrName != null && svrName.contains( "+" + apiName );
	}
	
	private boolean containsAppendedValue(String svrName, Object returnObj) {
		return svrName != null && svrName.contains( "+" + returnObj );
	}
	
	private boolean containsAppendedParam(String svrName, Parameter param) {
		String txt = joinParamValues(param);
		if (txt == null) return false;
		
		return svrName != null && svrName.contains( "+" + txt );
	}

	private String joinParamValues(Parameter param) {
		if (param == null || param.getParamOrder() == null) return null;

		try {
			StringBuilder sb = new StringBuilder();
			
			final String[] parameterNumbers = StringUtils.token(param.getParamOrder(), ",");

			int len = parameterNumbers.length;
			// This joins the listed 1-based parameters with '+': order "1,3" with values a and c
			// gives "a+c", and a null value leaves an empty slot, so "a+" when the third is null.
			for (int i = 0; i < len ; i++) {
				int idx = new Cast( parameterNumbers[i] ).cint();
				
				if ( idx > 0 ) idx -= 1;
				
				if ( param.get(idx) != null ) {
					sb.append( param.get(idx) );
				}
				
				if ( i < len - 1 ) {
					sb.append( "+" );
				}
			}
			
			return sb.toString();
		} catch (Exception e) {
			// A bad order entry or index is logged and yields null, which containsAppendedParam
			// treats as not appended.
			Logger.info("I001", e);
		}
		
		return null;
	}



}
