/*
 * Forwards the three GUID hooks to the IProfileRmi installed by set, reading the volatile field
 * once per call so a concurrent set cannot swap it between check and use.
 */
package aries.base.profile;

public class ProfileRmi {

	private static volatile IProfileRmi delegate;

	public static void set(IProfileRmi profile) {
		delegate = profile;
	}

	public static void sendGuid(Object proxy, int externalCallHash, String methodText, int namingHash, String externalCallName) {
		IProfileRmi p = delegate;
		if (p == null) {
			return;
		}
		p.sendGuid(proxy, externalCallHash, methodText, namingHash, externalCallName);
	}

	public static void sendGuidEnd(Object proxy) {
		IProfileRmi p = delegate;
		if (p == null) {
			return;
		}
		p.sendGuidEnd(proxy);
	}

	public static String receiveGuid(String guid, long dealKey, short domainId, int sourceId) {
		IProfileRmi p = delegate;
		if (p == null) {
			// Without a delegate this returns null; it does not echo the guid argument back.
			return null;
		}
		return p.receiveGuid(guid, dealKey, domainId, sourceId);
	}
}
