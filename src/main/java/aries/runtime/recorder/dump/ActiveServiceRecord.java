/*
 * Plain data holder for one active service in a dump snapshot, filled by
 * ActiveServiceDumper.buildRecord and encoded by MessageCodec. Fields left unset keep their
 * defaults: empty strings, empty parameter arrays, -1 for oracleSequence and null for the incoming
 * and outgoing info.
 */
package aries.runtime.recorder.dump;

import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.lang.profile.OutgoingRemoteCallInfoStatus;
import aries.runtime.tracer.TransactionKey;
import aries.util.ImmutableByteArrayFromBytes;
import aries.util.ImmutableListUsingArray;
import aries.util.VarargsToString;

class ActiveServiceRecord {
	public int serviceHash;
	public int elapsedTime;
	public long txid;
	public long wmonid;
	public int threadHash;
	public byte[] ipAddress;
	/**
	 * Stays null unless the service is an incoming call with a positive sid and agent id.
	 */
	public TransactionKey incomingInfo = null;
	public int cpuTime;
	public int sqlCount;
	public int fetchCount;
	
	public String dataSourceName = "";
	public String connectionName = "";
	
	/**
	 * 1 when hash and sqlElapsedTime describe a SQL, 2 when they describe an external call, 0 when
	 * neither applies.
	 */
	public byte kind;
	public int hash;
	public int sqlElapsedTime;
	
	public InlineParameter[] inlineParameters = new InlineParameter[0];
	public BoundParameter[] boundParameters = new BoundParameter[0];
	
	/**
	 * -1 is the default when no sequence is assigned.
	 */
	public int oracleSequence = -1;
	public String oracleInstanceName = "";
	
	public OutgoingRemoteCallInfoStatus outgoingCallInfo = null;
	public int statusCode;

	public long dbSessionId;

	public long startTime;

	@Override
	public String toString() {
		// Wraps the IP bytes and parameter arrays so their contents, not array identities, appear
		// in the text; a null IP address is passed as null.
		return VarargsToString.toString(this.serviceHash, this.elapsedTime,
				this.txid, this.wmonid, this.threadHash,
				this.ipAddress != null ? ImmutableByteArrayFromBytes.wrap(this.ipAddress) : null,
				this.incomingInfo, this.cpuTime, this.sqlCount, this.fetchCount,
				this.dataSourceName, this.connectionName, this.kind,
				this.hash, this.sqlElapsedTime, ImmutableListUsingArray.wrap(this.inlineParameters),
				ImmutableListUsingArray.wrap(this.boundParameters), this.oracleSequence,
				this.oracleInstanceName, this.outgoingCallInfo,
				this.statusCode, this.dbSessionId, this.startTime);
	}
}
