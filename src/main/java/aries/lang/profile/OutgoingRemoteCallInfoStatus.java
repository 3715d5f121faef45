/*
 * What the agent knows about the far end of an outgoing call: its call type, and either the key
 * that joins it to the receiving agent's transaction (with that agent's domain and instance when
 * known), the address it went to, or, for a custom call, the hash of the method description.
 * Fields not known are 0 or null.
 */
package aries.lang.profile;

public class OutgoingRemoteCallInfoStatus {
	public final byte remoteCallType;
	public final IpPort remoteIpPortOrNull;
	public final long remoteCallKeyOrZero;
	public final short receiverSidOrZero;
	public final int receiverInstanceOidOrZero;
	public final int fullMethodDescriptionHashKeyOrZero;

	private OutgoingRemoteCallInfoStatus(byte remoteCallType, IpPort remoteIpPortOrNull, long remoteCallKeyOrZero,
			short receiverSidOrZero, int receiverInstanceOidOrZero, int fullMethodDescriptionHashKeyOrZero) {
		this.remoteCallType = remoteCallType;
		this.remoteIpPortOrNull = remoteIpPortOrNull;
		this.remoteCallKeyOrZero = remoteCallKeyOrZero;
		this.receiverSidOrZero = receiverSidOrZero;
		this.receiverInstanceOidOrZero = receiverInstanceOidOrZero;
		this.fullMethodDescriptionHashKeyOrZero = fullMethodDescriptionHashKeyOrZero;
	}

	public static OutgoingRemoteCallInfoStatus createCustomExternalCall(int fullMethodDescriptionHashKey) {
		return new OutgoingRemoteCallInfoStatus((byte) 0, null, 0L, (short) 0, 0, fullMethodDescriptionHashKey);
	}

	public static OutgoingRemoteCallInfoStatus createRemoteCallKeyConnectible(byte remoteCallType, long remoteCallKey) {
		return createRemoteCallKeyConnectible(remoteCallType, remoteCallKey, (short) 0, 0, null);
	}

	public static OutgoingRemoteCallInfoStatus createRemoteCallKeyConnectible(byte remoteCallType, long remoteCallKey,
			short receiverSid, int receiverInstanceOid) {
		return createRemoteCallKeyConnectible(remoteCallType, remoteCallKey, receiverSid, receiverInstanceOid, null);
	}

	public static OutgoingRemoteCallInfoStatus createRemoteCallKeyConnectible(byte remoteCallType, long remoteCallKey,
			short receiverSid, int receiverInstanceOid, IpPort remoteIpPortOrNull) {
		return new OutgoingRemoteCallInfoStatus(remoteCallType, remoteIpPortOrNull, remoteCallKey, receiverSid,
				receiverInstanceOid, 0);
	}

	public static OutgoingRemoteCallInfoStatus createRemoteIpPortCapturingCall(byte remoteCallType, IpPort remoteIpPort) {
		return new OutgoingRemoteCallInfoStatus(remoteCallType, remoteIpPort, 0L, (short) 0, 0, 0);
	}
}
