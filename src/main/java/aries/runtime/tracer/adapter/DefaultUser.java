/*
 * Picks the user of a call either by parameter, through the inherited order method, or by return
 * value, which counts only when it is a String; otherwise the caller stays the user.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.runtime.IAdapterUser;

public class DefaultUser extends AbstractDefaultAdapter implements IAdapterUser {

	@Override
	public String setUserByParameter(String caller, ParameterWrapper param) {
		return order(caller, param);
	}

	@Override
	public String setUserByReturn(String caller, Object returnObject) {
		if (returnObject != null && returnObject instanceof String) {
			return (String) returnObject;
		}
		return caller;
	}

}
