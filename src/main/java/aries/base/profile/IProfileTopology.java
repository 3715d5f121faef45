/*
 * Callback contract keyed by thread and IncomingOutgoing direction: put takes a Thread, while get
 * and remove take a thread id.
 */
package aries.base.profile;

import aries.enums.IncomingOutgoing;

public interface IProfileTopology {
	void put(Thread thread, IncomingOutgoing type);
	void put(Thread thread, IncomingOutgoing type, byte sqlType);
	Object get(long threadId, IncomingOutgoing type);
	void remove(long threadId, IncomingOutgoing type);
}
