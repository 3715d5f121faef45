package aries.base.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflection helpers that answer null instead of throwing.
 */
public class ClassUtility {

	/**
	 * Loads a class by the current thread's context class loader, else the system class loader.
	 */
	public static Class forNameOrNullIfOccurException(String className) {
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null)
				loader = ClassLoader.getSystemClassLoader();
			return Class.forName(className, true, loader);
		} catch (Throwable t) {
			return null;
		}
	}

	public static Method getMethodOrNull(String className, String methodName) {
		return getMethodOrNull(forNameOrNullIfOccurException(className), methodName);
	}

	/**
	 * The public no-argument method <code>methodName</code> of the class, taken from a public type so that it can be
	 * invoked even when the class itself is not accessible.
	 */
	public static Method getMethodOrNull(Class clazz, String methodName) {
		if (clazz == null)
			return null;
		try {
			Method m = clazz.getMethod(methodName, new Class[0]);
			if (Modifier.isPublic(m.getDeclaringClass().getModifiers()))
				return m;
			Method pub = fromPublicType(clazz, methodName);
			return pub != null ? pub : m;
		} catch (Throwable t) {
			return null;
		}
	}

	private static Method fromPublicType(Class clazz, String methodName) {
		for (Class c = clazz; c != null; c = c.getSuperclass()) {
			Class[] is = c.getInterfaces();
			for (int i = 0; i < is.length; i++) {
				try {
					if (Modifier.isPublic(is[i].getModifiers()))
						return is[i].getMethod(methodName, new Class[0]);
				} catch (NoSuchMethodException ignored) {
				}
				Method m = fromPublicType(is[i], methodName);
				if (m != null)
					return m;
			}
		}
		return null;
	}

	/**
	 * The value of the field <code>fieldName</code> declared by the object's class or a superclass; null when none.
	 */
	public static Object getFieldValue(Object target, String fieldName) {
		if (target == null)
			return null;
		for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(fieldName);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
			} catch (Throwable t) {
				return null;
			}
		}
		return null;
	}
}
