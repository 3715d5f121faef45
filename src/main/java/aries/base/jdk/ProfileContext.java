package aries.base.jdk;

/**
 * Injected before each return of javax.naming.Context.lookup(String): the returned value
 * replaces the looked-up object. Nothing is wrapped yet, so the object is passed through.
 */
public class ProfileContext {

	public static Object wrap(Object lookedUp, Object context, String name) {
		return lookedUp;
	}
}
