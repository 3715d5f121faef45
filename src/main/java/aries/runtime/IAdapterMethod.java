/*
 * Declares hooks that turn a method's arguments or return value, under a prefix, and exceptions
 * into strings.
 */
package aries.runtime;

import aries.base.ParameterWrapper;

public interface IAdapterMethod
{
	public String captureParameter(String prefix, ParameterWrapper args);
	public String captureReturn(String prefix, Object result);
	public String catchException(Throwable throwable);	
}
