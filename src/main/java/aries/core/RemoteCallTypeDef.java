/*
 * Codes of the kinds of outgoing remote call (ActiveObject.externalCallType, the remoteCallType of
 * OutgoingRemoteCallInfoStatus). The names are what profile_externalcall_type entries
 * ("class:NAME") give; 0 is no known type.
 */
package aries.core;

import aries.util.FieldNameMap;

public class RemoteCallTypeDef {
	/** A call named by a custom method description; joined by the description hash. */
	public static final byte CUSTOM = 11;
	public static final byte HTTP = 12;
	/** A plain TCP call, joined by the remote address and port. */
	public static final byte TCP = 13;
	/** Tuxedo-style TP monitor calls (WebLogic WTC, TmaxSoft WebT). */
	public static final byte TUXEDO = 14;
	/** IBM CICS Transaction Gateway. */
	public static final byte CICS = 15;
	public static final byte RMI = 16;
	public static final byte MONGODB = 17;
	public static final byte HTTPS = 18;

	public static FieldNameMap names = FieldNameMap.toMap(RemoteCallTypeDef.class);
}
