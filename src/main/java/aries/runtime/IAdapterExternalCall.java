/*
 * Declares callbacks that build a name string from a class name plus call arguments, a return
 * value or an extra string. They also report a type byte and turn a caught exception into a
 * string.
 */
package aries.runtime;

import aries.base.ParameterWrapper;

public interface IAdapterExternalCall
{
	public String getName(String className, ParameterWrapper args);
	public byte getType(String className, ParameterWrapper args);
 	public String changeNameByParameter(String className, ParameterWrapper args);
	public String changeNameByReturn(String className, Object result);
	public String appendName(String className, String extra);
	public String appendNameByParameter(String className, String extra, ParameterWrapper args);
	public String appendNameByReturn(String className, String extra, Object result);
	public String catchException(Object t, Object req, Throwable e);
}
