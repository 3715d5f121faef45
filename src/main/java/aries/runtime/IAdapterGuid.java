/*
 * Declares hooks that yield a GUID string from a service's arguments or return value.
 */
package aries.runtime;

import aries.base.ParameterWrapper;

public interface IAdapterGuid
{
	public String setGuidByParameter(String serviceName, ParameterWrapper args);
	public String setGuidByReturn(String serviceName, Object result);
}
