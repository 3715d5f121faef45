package aries.base.jdk;

/** Per-thread mark that a getConnection call is being wrapped (no nested wrapping). */
public class ProfileSQLGateway {
	private static final ThreadLocal<Boolean> hooking = new ThreadLocal<Boolean>();

	public static boolean isConnectHooking() {
		return hooking.get() != null;
	}

	public static void enterConnectHooking() {
		hooking.set(Boolean.TRUE);
	}

	public static void exitConnectHooking() {
		hooking.remove();
	}
}
