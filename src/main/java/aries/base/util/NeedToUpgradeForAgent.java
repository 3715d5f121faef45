package aries.base.util;

import aries.version.Version;

/**
 * Compares the versions of the base module and the implementation (control) module.
 */
public class NeedToUpgradeForAgent {

	/**
	 * @return &gt; 0 when the base module is newer than the implementation (the agent must then be disabled)
	 */
	public static int compare(String baseVersion, String implVersion) {
		if (baseVersion == null || implVersion == null)
			return 0;
		try {
			return Version.parse(baseVersion).compareVersion(Version.parse(implVersion));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * @return true when the two modules differ in their major version: they must then be upgraded together
	 */
	public static boolean upgradeForBaseModule(String baseVersion, String implVersion) {
		if (baseVersion == null || implVersion == null)
			return false;
		try {
			return Version.parse(baseVersion).major != Version.parse(implVersion).major;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
