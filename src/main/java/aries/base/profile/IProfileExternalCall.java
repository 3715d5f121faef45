/*
 * Delegate contract behind ProfileExternalCall, which passes every argument through unchanged and
 * returns the result of start.
 */
package aries.base.profile;

import aries.base.Parameter;

public interface IProfileExternalCall {
	Object start(byte xtype, int methodDescriptionHash, String methodName, int namingHash, String externalCallName, Parameter parameter);
	void end(Object target, Object result, Throwable e);
}
