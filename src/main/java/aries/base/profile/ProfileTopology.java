/*
 * Passes per-thread incoming and outgoing entries to the IProfileTopology installed by set. put
 * takes the Thread itself, while get and remove take a thread id. Without a delegate, get returns
 * null and the other hooks do nothing.
 */
package aries.base.profile;

import aries.enums.IncomingOutgoing;

public class ProfileTopology {

	private static volatile IProfileTopology delegate;

	public static void set(IProfileTopology profile) {
		delegate = profile;
	}

	public static void put(Thread thread, IncomingOutgoing type) {
		IProfileTopology p = delegate;
		if (p == null) {
			return;
		}
		p.put(thread, type);
	}

	public static void put(Thread thread, IncomingOutgoing type, byte sqlType) {
		IProfileTopology p = delegate;
		if (p == null) {
			return;
		}
		p.put(thread, type, sqlType);
	}

	public static Object get(long threadId, IncomingOutgoing type) {
		IProfileTopology p = delegate;
		if (p == null) {
			return null;
		}
		return p.get(threadId, type);
	}

	public static void remove(long threadId, IncomingOutgoing type) {
		IProfileTopology p = delegate;
		if (p == null) {
			return;
		}
		p.remove(threadId, type);
	}
}
