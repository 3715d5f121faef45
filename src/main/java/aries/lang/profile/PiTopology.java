/*
 * The two ends of a connection a thread uses, kept by TopologyProfiler until the call that uses
 * it is recorded; it is never sent itself.
 */
package aries.lang.profile;

import aries.enums.IncomingOutgoing;

public class PiTopology {
	public IncomingOutgoing incomingOutgoing;
	public byte kind;
	public String localAddress;
	public int localPort;
	public String remoteAddress;
	public int remotePort;

	public PiTopology(IncomingOutgoing incomingOutgoing, byte kind) {
		this.incomingOutgoing = incomingOutgoing;
		this.kind = kind;
	}
}
