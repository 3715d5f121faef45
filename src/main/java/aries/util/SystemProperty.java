/*
 * System properties read once at start, and what the agent derives from them.
 */
package aries.util;

public class SystemProperty {
	public static final String java_version = get("java.version");
	public static final String java_vendor = get("java.vendor");
	public static final String java_home = get("java.home");
	public static final String java_class_path = get("java.class.path");
	public static final String java_vm_name = get("java.vm.name");
	public static final String java_vm_vendor = get("java.vm.vendor");
	public static final String java_vm_version = get("java.vm.version");
	public static final String os_name = get("os.name");
	public static final String os_arch = get("os.arch");
	public static final String os_version = get("os.version");
	public static final String line_separator = System.getProperty("line.separator", "\n");

	public static final boolean IBM_VM = java_vm_vendor.indexOf("IBM") >= 0 || java_vm_name.indexOf("J9") >= 0;

	/*
	 * The names count in the 1.x style: 16 is Java 1.6 (OperatingSystemMXBean.getSystemLoadAverage,
	 * which CpuMonitor's JMX source uses) and 17 is Java 1.7 (java.nio.file, which FileStoreMonitor uses).
	 */
	public static final boolean isJava16Plus = javaMajor() >= 6;
	public static final boolean isJava17Plus = javaMajor() >= 7;

	/** the agent's base classes (aries.base) were loaded by the bootstrap class loader (Boot-Class-Path) */
	public static final boolean isBootClassAgent = loadedByBootstrap("aries.base.JavaAgent");

	private static String get(String key) {
		try {
			String v = System.getProperty(key);
			return v == null ? "" : v;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** 8 for "1.8.0_392", 17 for "17.0.2" */
	private static int javaMajor() {
		String v = java_version;
		if (v.startsWith("1."))
			v = v.substring(2);
		int end = 0;
		while (end < v.length() && Character.isDigit(v.charAt(end)))
			end++;
		return end == 0 ? 0 : Integer.parseInt(v.substring(0, end));
	}

	private static boolean loadedByBootstrap(String className) {
		try {
			return Class.forName(className, false, SystemProperty.class.getClassLoader()).getClassLoader() == null;
		} catch (Throwable e) {
			return false;
		}
	}
}
