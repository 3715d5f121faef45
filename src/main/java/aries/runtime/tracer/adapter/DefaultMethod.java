/*
 * Default method profiling adapter that turns parameters and return values into profile text.
 * Separate config flags decide whether parameter arrays and return arrays are expanded line by
 * line. No exception text is produced.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.base.config.ConfigCache;
import aries.runtime.IAdapterMethod;

public class DefaultMethod extends AbstractDefaultAdapter implements IAdapterMethod {
    
    @Override
    public String captureParameter(String caller, ParameterWrapper param) {
	// A false flag gives the single-line "+"-joined form. A true flag gives one indented line per
	// parameter.
	return order(caller, param, ConfigCache.getBoolean("profile_method_param_extract_array"));
    }
    
    @Override
    public String captureReturn(String caller, Object returnObject) {
	if (returnObject == null) {
	    return null;
	}
	if (returnObject instanceof String) {
	    return (String) returnObject;
	}
	// Without the flag an array falls to toString, giving Java's default type-and-hash form.
	if (ConfigCache.getBoolean("profile_method_return_extract_array") && returnObject.getClass().isArray()) {
	    StringBuilder buf = new StringBuilder();
	    buf.append("\n");
	    buf.append(PROFILE_PLAIN_TEXT_INDENT);
	    // -1 drops the position prefix from element labels, since a return value has no parameter
	    // position.
	    extractArray(buf, -1, returnObject);
	    buf.append(PROFILE_PLAIN_TEXT_INDENT);
	    return buf.toString();
	}
	return returnObject.toString();
    }
    
    @Override
    public String catchException(Throwable throwable) {
	return null;
    }
    
}
