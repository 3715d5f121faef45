/*
 * Declares hooks that yield a user string from call arguments or a return value.
 */
package aries.runtime;

import aries.base.ParameterWrapper;

public interface IAdapterUser
{
	public String setUserByParameter(String className, ParameterWrapper args);
	public String setUserByReturn(String className, Object result);
}
