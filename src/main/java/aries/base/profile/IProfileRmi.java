/*
 * Callback contract for sending and receiving a guid over RMI; receiveGuid is the only method
 * whose result the caller gets back.
 */
package aries.base.profile;

public interface IProfileRmi {
	void sendGuid(Object proxy, int externalCallHash, String methodText, int namingHash, String externalCallName);
	void sendGuidEnd(Object proxy);
	String receiveGuid(String guid, long dealKey, short domainId, int sourceId);
	void invokeSetGuidRemoteMethod(Object remoteObject);
}
