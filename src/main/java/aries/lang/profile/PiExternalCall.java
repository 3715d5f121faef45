package aries.lang.profile;

import java.util.HashMap;
import java.util.Map;

public class PiExternalCall extends PiData {
	public int time;
	public int cpu;
	public byte xtype;
	public int namingHash;
	public int methodDescriptionHash;
	public int errTextKey;
	public String param;
	public OutgoingRemoteCallInfoStatus outgoingRemoteCallInfo;
	/** What the topology of the call is later read from (request, connection, header), by name. */
	public Map referenceForTopology = new HashMap();

	public PiExternalCall(int stime, int scpu) {
		super((byte) 0x20);
		this.stime = stime;
		this.scpu = scpu;
	}
}
