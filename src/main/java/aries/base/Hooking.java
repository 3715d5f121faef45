package aries.base;

/**
 * The class loader of the class being transformed, for the code that needs it during the transformation.
 */
public class Hooking {

	public static final ThreadLocal<ClassLoader> CONTEXT = new ThreadLocal<ClassLoader>();
}
