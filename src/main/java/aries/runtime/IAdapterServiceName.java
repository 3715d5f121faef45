/*
 * Declares ways to get a service name from an HTTP request or from a class name and arguments.
 * Others change or extend a name using arguments, a return value or an extra string, and the
 * overload is picked by the static argument types.
 */
package aries.runtime;

import aries.base.ParameterWrapper;

public interface IAdapterServiceName
{
	public String getHttpServiceName(Object req);
	public String getServiceName(String className, ParameterWrapper args);
	public String changeServiceName(String serviceName, ParameterWrapper args);
	public String changeServiceName(String serviceName, Object result);
	public String appendServiceName(String className, String extra);
	public String appendServiceName(String className, String extra, ParameterWrapper args);
	public String appendServiceName(String className, String extra, Object result);
}
