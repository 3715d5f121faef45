/*
 * Declares HTTP service hooks that take untyped service, request and context objects. They cover
 * two boolean reject checks, start and end callbacks, a performance interceptor and
 * exception-to-string conversion.
 */
package aries.runtime;

public interface IAdapterHttpService
{
	public boolean reject(Object service, Object req, Object context);
	public boolean rejectMessage(Object service, Object req, Object context);
	public void start(Object servieName, Object req, Object context);
	public void end(Object service, Object req, Object context, Throwable throwable);
	public void interceptServicePerformance(Object context);
	public String catchException(Throwable e);
}
