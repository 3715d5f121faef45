/*
 * Sets the active object's ipaddr from a captured value or from a chosen method parameter. A
 * String or raw bytes holding the address text are parsed; any other type, or a failed parameter
 * lookup, sets ipaddr to null.
 */
package aries.runtime.tracer.db;

import aries.base.Parameter;
import aries.base.log.Logger;
import aries.runtime.tracer.ActiveObject;
import aries.util.Cast;
import aries.util.IpUtil;
import aries.util.StringUtils;

class IpAddressCapturer {

	void setIpFromParameter(ActiveObject currentAo, Parameter param) {
        final Object hostVal = getParamValue(param);
        currentAo.ipaddr = toIpBytes(hostVal);
	}

	void setIpFromObject(ActiveObject currentAo, Object obj) {
        currentAo.ipaddr = toIpBytes(obj);
	}

	private byte[] toIpBytes(Object tmpObj) {
	  	
	  	if (tmpObj instanceof String) {
        	return IpUtil.toBytesOrNull((String)tmpObj);
        } else if (tmpObj instanceof byte[]) {
        	// The bytes are decoded with the platform default charset and then parsed like a
        	// String.
        	return IpUtil.toBytesOrNull(new String((byte[])tmpObj));
        }
        
		return null;
    }
    
    private Object getParamValue(Parameter param) {
        try {
    		final String parameterNumbers = param.getParamOrder();

    		final String[] paramNumOrder = StringUtils.token(parameterNumbers, ",");
    		if (paramNumOrder.length == 0) return null;
    		
    		int idx = new Cast( paramNumOrder[0] ).cint();
    		// The order list is 1-based, so "2" selects param.get(1) and "0" stays 0; only the
    		// first listed number is used.
    		if ( idx > 0 ) idx -= 1;
    		
    		return param.get( idx );
    		
        } catch (Exception e) {
        	Logger.info("I001", e);
        }
        return null;
    }

	

}
