/*
 * Callback contract for service entry points. It has two start overloads, one taking a type, a
 * signature and two arguments and one taking a kind, a client, a call id, a method and a
 * Parameter. There are matching end overloads, and hooks that set the guid, user or client IP from
 * either a Parameter or a return value.
 */
package aries.base.profile;

import aries.base.Parameter;

public interface IProfileService {
	Object start(int start_type, String signature, Object arg1, Object arg2);
	Object start(int kind, String client, int callId, String method, Parameter param);
	void end(Object rctxView, Throwable th);
	void end(Object returnObj, Object rctxView, Throwable th);
	/**
	 * reject returns a boolean, unlike the void end overloads, so its result reaches the caller.
	 */
	boolean reject(Object ctxView);
	/**
	 * returnBoolean, returnInt and returnObject each take an Object and give back a primitive
	 * boolean, a primitive int or an Object.
	 */
	boolean returnBoolean(Object arg);
	int returnInt(Object arg);
	Object returnObject(Object arg);
	void setGuidByParameter(int type, String sig, Parameter param);
	void setGuidByReturn(int type, String sig, Object returnObj);
	void setUserByParameter(int type, String sig, Parameter param);
	void setUserByReturn(int type, String sig, Object returnObj);
	void setClientIpByParameter(int type, String sig, Parameter param);
	void setClientIpByReturn(int type, String sig, Object returnObj);
	void sendGuidByHttp(int start_type, String signature, Parameter param);
}
