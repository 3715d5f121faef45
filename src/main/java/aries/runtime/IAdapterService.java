/*
 * Declares service hooks: a reject check by name and arguments, start and end callbacks, a
 * performance interceptor, and three accessors that return a boolean, an int or an Object from a
 * context.
 */
package aries.runtime;

import aries.base.ParameterWrapper;

public interface IAdapterService
{
	public boolean reject(String serviceName, ParameterWrapper args);
	public boolean rboolean(Object context);
	public int rint(Object context);
	public Object rObject(Object context);
	public void start(String serviceName, ParameterWrapper args, Object context);
	public void end(Object service, Object req, Throwable throwable);
	public void interceptServicePerformance(Object context);
}
