package aries.base;

/**
 * Holds the runtime module's command dispatcher for the control module.
 */
public class RuntimeRequestDispatcher {

	private static volatile IRequestDispatcher dispatcher;

	public static void set(IRequestDispatcher d) {
		dispatcher = d;
	}

	public static IRequestDispatcher get() {
		return dispatcher;
	}
}
