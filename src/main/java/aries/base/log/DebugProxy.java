/*
 * Wraps an object in a dynamic proxy that implements every interface declared on its class and its
 * superclasses. The proxy logs each call at debug level and each exception at info level, then
 * either rethrows the exception or returns a zero value. newInstance collects the interfaces and
 * builds the proxy, invoke forwards each call to the held target, and zero supplies the return
 * value when an exception is swallowed.
 */
package aries.base.log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * In debug mode, wraps a hook or point-cut in a proxy over all its interfaces that logs each call and each exception.
 */
public class DebugProxy implements InvocationHandler {

	private final Object target;
	private final boolean catchException;

	private DebugProxy(Object target, boolean catchException) {
		this.target = target;
		this.catchException = catchException;
	}

	public static Object newInstance(Object target) {
		return newInstance(target, false, true);
	}

	/**
	 * @param catchException an exception of the target is logged and swallowed (the call returns 0/false/null)
	 * @param debug without it the target itself is returned
	 */
	public static Object newInstance(Object target, boolean catchException, boolean debug) {
		if (!debug || target == null)
			return target;
		// A LinkedHashSet drops an interface declared by both a class and one of its superclasses
		// while keeping the order of declaration, so Proxy.newProxyInstance never receives a
		// duplicate, which it would reject.
		Set interfaces = new LinkedHashSet();
		for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
			Class[] is = c.getInterfaces();
			for (int i = 0; i < is.length; i++)
				interfaces.add(is[i]);
		}
		// With no interface to implement, a proxy could not stand in for the target, so the target
		// is returned unwrapped.
		if (interfaces.isEmpty())
			return target;
		return Proxy.newProxyInstance(target.getClass().getClassLoader(),
				(Class[]) interfaces.toArray(new Class[interfaces.size()]), new DebugProxy(target, catchException));
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Logger.debug("I001", "[DebugProxy] " + target.getClass().getName() + "." + method.getName());
		try {
			// Reflection wraps any exception of the target in InvocationTargetException; the cause
			// is unwrapped below, so callers see the original exception rather than the reflective
			// wrapper.
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			Logger.info("I001", "[DebugProxy] " + target.getClass().getName() + "." + method.getName() + " : " + cause);
			Logger.debug("I001", cause);
			if (!catchException)
				throw cause;
			// A void or object method gets null; a primitive method needs a boxed value, because a
			// proxy returning null for a primitive return type throws NullPointerException.
			return zero(method.getReturnType());
		}
	}

	private static Object zero(Class type) {
		if (!type.isPrimitive() || type == void.class)
			return null;
		if (type == boolean.class)
			return Boolean.FALSE;
		if (type == char.class)
			return Character.valueOf((char) 0);
		if (type == byte.class)
			return Byte.valueOf((byte) 0);
		if (type == short.class)
			return Short.valueOf((short) 0);
		if (type == int.class)
			return Integer.valueOf(0);
		if (type == long.class)
			return Long.valueOf(0);
		if (type == float.class)
			return Float.valueOf(0);
		// Only double is left once void and the other seven primitive types have been handled.
		return Double.valueOf(0);
	}
}
