/*
 * A single shared Runnable that, about once a second while
 * StrictAssociateBaseConfigValueValidation is enabled, snapshots every ActiveObject held by
 * ActiveObjectMeter into ActiveServiceRecord entries, encodes them with MessageCodec and hands
 * them to RawDataSender. Each poll runs collectRecords, which calls buildRecord per object, and
 * then sendRecords, which calls checkThreshold. A service dump is requested in two ways: from
 * buildRecord when one service's elapsed time reaches a configured limit, and from checkThreshold
 * when the active count stays above a configured limit for enough consecutive polls. The
 * consecutive-poll counter is the only state that carries over from one poll to the next.
 */
package aries.runtime.recorder.dump;

import aries.base.AgentSendPriority;
import aries.base.StrictAssociateBaseConfigValueValidation;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.ProfileTopology;
import aries.enums.IncomingOutgoing;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.lang.profile.IpPort;
import aries.lang.profile.OutgoingRemoteCallInfoStatus;
import aries.lang.profile.PiExternalCall;
import aries.lang.profile.PiTopology;
import aries.runtime.RawDataSender;
import aries.runtime.dump.ServiceDumper;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.ErrorReporter;
import aries.runtime.tracer.ProfileUtil;
import aries.runtime.tracer.TransactionKey;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ActiveServiceDumper implements Runnable {
	private static final ActiveServiceDumper instance;
	private final ActiveObjectMeter meter;
	
	private final static int TIME_UNIT_HALF_SECOND = 1000 / 2;
	/**
	 * Works out to 1000 ms, the sleep between polls.
	 */
	private final static int TIME_UNIT_ONE_SECOND = TIME_UNIT_HALF_SECOND * 2;
	
	private final static int TIME_UNIT = TIME_UNIT_ONE_SECOND;
	/**
	 * Number of consecutive polls whose active count exceeded dump_active_service; reset to 0 by
	 * any poll at or below the limit and after each dump request.
	 */
	private int overThresholdCount = 0;
	
	static {
		instance = new ActiveServiceDumper();
	}
	
	private ActiveServiceDumper() {
		this.meter = ActiveObjectMeter.getInstance();
	}
	
	public static ActiveServiceDumper getInstance() {
		return ActiveServiceDumper.instance;
	}

	@Override
	public void run() {
		Logger.info("I010", Thread.currentThread().getName() + " start");
		
		// The loop ends only through the interrupt flag, which pollOnce restores after an
		// interrupted sleep.
		while (!Thread.currentThread().isInterrupted()) {
			this.pollOnce();
		}
		
		Logger.info("I010", Thread.currentThread().getName() + " stop");
	}
	
	private void pollOnce() {
		try {
			if (StrictAssociateBaseConfigValueValidation.enable()) {
				this.dumpActiveServices();
			}
			
			// Sleeps even when dumping is disabled, so the loop never spins without a pause.
			Thread.sleep(ActiveServiceDumper.TIME_UNIT);
		} 
		catch (InterruptedException ex) {
			Logger.trace("I010", Thread.currentThread().getName() + " " +  ex.getMessage());
			// Catching InterruptedException clears the flag; setting it again is what lets run's
			// loop condition stop.
			Thread.currentThread().interrupt();
		}
		catch (Throwable th) {
			// Any other failure is reported and the loop continues with the next poll.
			ErrorReporter.report(Thread.currentThread(), th, true);
		}
	}
	
	private void dumpActiveServices() {
		// One timestamp for the whole snapshot, so every record's elapsed time is measured against
		// the same instant.
		final long now = System.currentTimeMillis();
		
		try {
			final ActiveServiceRecord[] activeServiceInfos = this.collectRecords(now);
			this.sendRecords(activeServiceInfos);
		} 
		catch (Exception ex) {
			Logger.info("I001", ex);
		}
	}
	
	private ActiveServiceRecord[] collectRecords(final long now) {
		final List<ActiveServiceRecord> dumps = new ArrayList<ActiveServiceRecord>();
		
		try {
			final Enumeration<ActiveObject> users = this.meter.elements();
			
			while (users.hasMoreElements()) {
				final ActiveObject active = users.nextElement();
				
				if (active == null) {
					continue;
				}
				
				dumps.add(this.buildRecord(active, this.elapsedMillis(now, active.startTime)));
			}
		}
		catch (Exception ex) {
			Logger.info("I001", ex);
		}
		
		return dumps.toArray(new ActiveServiceRecord[dumps.size()]);
	}
	
	private void sendRecords(final ActiveServiceRecord[] activeServiceInfos) {
		// Sends even an empty array; the threshold check then uses the same array's length.
		RawDataSender.send(AgentSendPriority.LOSABLE_HIGH, 5, MessageCodec.encode(activeServiceInfos));
		this.checkThreshold(activeServiceInfos.length);
	}
	
	private void checkThreshold(final int activeServiceCount) {
		final int threshold = ConfigCache.getInt("dump_active_service");
		
		// Example: with dump_active_service 10 and dump_active_service_over_count 3, polls
		// counting 11, 12 and 15 active services request a dump on the third poll and reset the
		// counter; a poll counting 10 in between would reset it instead.
		if (activeServiceCount > threshold) {
			++this.overThresholdCount;
			
			final int dumpThreshold = ConfigCache.getInt("dump_active_service_over_count");
			if (this.overThresholdCount >= dumpThreshold) {
				this.overThresholdCount = 0;
				
				ServiceDumper.getInstance().dumpIfDue();
			}
		}
		else {
			this.overThresholdCount = 0;
		}
	}
	
	@SuppressWarnings("deprecation")
	private ActiveServiceRecord buildRecord(final ActiveObject active, final int elapsedTime) {
		final long elapsedTimeThreshold = ConfigCache.getLong("dump_active_service_elapsed_time");
		
		// A limit of 0 or less turns this check off; with 5000 and an elapsed time of 6000,
		// dumpIfDue is called, and it may be called once for each long-running record in the same
		// poll.
		if (elapsedTimeThreshold > 0 && elapsedTimeThreshold <= elapsedTime) {
			ServiceDumper.getInstance().dumpIfDue();
		}
		
		final ActiveServiceRecord record = new ActiveServiceRecord();
		
		record.serviceHash = active.serviceHash;
		record.startTime = active.startTime;
		record.elapsedTime = elapsedTime;
		record.txid = active.txid;
		record.wmonid = active.wmonid;
		record.threadHash = active.threadHash;
		record.ipAddress = active.ipaddr;
		record.cpuTime = this.getCpuTime(active);
		record.sqlCount = active.sqlCount;
		record.fetchCount = active.fetchCount;
		
		record.statusCode = active.activeServiceStatusCode;
		
		record.dataSourceName = active.runningDataSourceName;
		
		record.connectionName = active.runningConnectionName;
		
		record.oracleSequence = active.runningSherpaOracleSequence;
		record.oracleInstanceName = active.runningSherpaOracleInstanceName;
		
		// A running SQL takes precedence over an external call; kind becomes 1 for SQL, 2 for an
		// external call and otherwise stays 0.
		if (active.sqlHash != 0) {
			record.kind = 1;
			record.hash = active.sqlHash;
			// An elapsed time of 0 keeps sqlElapsedTime at 0; otherwise active.sqlStartTime is
			// subtracted from the service's elapsed time.
			record.sqlElapsedTime = elapsedTime == 0 ? elapsedTime : elapsedTime - active.sqlStartTime;
			
			// Null parameter arrays become empty arrays, so the record never holds null here.
			record.inlineParameters = active.inlineParameters != null ? active.inlineParameters : new InlineParameter[0];
			record.boundParameters = active.boundParameters != null ? active.boundParameters : new BoundParameter[0];
			
			record.dbSessionId = active.dbSessionId;
		}
		else if (active.externalCall != null) {
			fillExternalCall(record, active.externalCall, elapsedTime);
		}
		
		// The incoming key is recorded only for incoming services whose sid and agent id are both
		// positive.
		if (active.incomingType == IncomingOutgoing.INCOMING && active.incomingSid > 0 && active.incomingAgentId > 0) {
			record.incomingInfo = new TransactionKey(active.incomingKey, active.incomingSid, active.incomingAgentId);
		}
		
		if (active.sqlOutgoingType == IncomingOutgoing.NONE) {
			record.outgoingCallInfo = null;
		}
		
		// The outgoing call info can be set by several later steps; each later step that applies
		// replaces the earlier value, so the order of these blocks decides the result.
		if(active.outgoingType == IncomingOutgoing.OUTGOING && isRemoteCallType(active)){
			record.outgoingCallInfo = active.outgoingRemoteCallInfoStatusOrNull;
		}
		
		if(active.sqlOutgoingType == IncomingOutgoing.SQLOUTGOING){
			// The SQL topology is looked up by the id of the service's thread.
			PiTopology sqlTopology =  (PiTopology) ProfileTopology.get(active.thread.getId(), IncomingOutgoing.SQLOUTGOING);
			if (sqlTopology != null&&sqlTopology.incomingOutgoing == IncomingOutgoing.SQLOUTGOING&&sqlTopology.remoteAddress!=null){
				record.outgoingCallInfo = OutgoingRemoteCallInfoStatus.createRemoteIpPortCapturingCall(sqlTopology.kind,
						new IpPort(sqlTopology.remoteAddress, sqlTopology.remotePort));
			}
		}
		
		if (active.outgoingType == IncomingOutgoing.NONE) {
			// Runs last, so when it sets a value it replaces anything set above.
			fillOutgoing(record, active);
		}
		
		return record;
	}
	
	private void fillExternalCall(final ActiveServiceRecord record, final PiExternalCall externalCall, final int elapsedTime) {
		try {
			record.kind = 2;
			record.hash = externalCall.namingHash;
			// Same rule as the SQL case: 0 stays 0, otherwise the call's stime is subtracted; a
			// NullPointerException resets kind, hash and sqlElapsedTime to 0.
			record.sqlElapsedTime = elapsedTime == 0 ? elapsedTime : elapsedTime - externalCall.stime;
		}
		catch (NullPointerException ex) {
			record.kind = 0;
			record.hash = 0;
			record.sqlElapsedTime = 0;
		}
	}
	
	private boolean isRemoteCallType(final ActiveObject active){
		// Only the external call types 12 and 18 count as remote calls.
		return (active.externalCallType == 12 
				|| active.externalCallType == 18);
	}
	
	private void fillOutgoing(final ActiveServiceRecord record, final ActiveObject active) {
		final PiTopology topology = (PiTopology) ProfileTopology.get(active.thread.getId(), IncomingOutgoing.OUTGOING);
		
		// With no outgoing topology for the thread, the record keeps whatever outgoing info it
		// already has.
		if(topology == null) {
			return;
		}
		
		// A topology without a local address or not marked OUTGOING falls back to the custom
		// external call info.
		if(topology.localAddress == null || topology.incomingOutgoing != IncomingOutgoing.OUTGOING) {
			fillCustomCall(record, active.externalCall);
		} 
		else {
			fillOutgoingByType(record, active, topology);
		}
	}
	
	private void fillOutgoingByType(final ActiveServiceRecord record, final ActiveObject active, final PiTopology topology) {
		switch (active.externalCallType) {
		// Type 13 records the topology's remote address and port; every other type falls back to
		// the custom call info.
		case 13:
			record.outgoingCallInfo = OutgoingRemoteCallInfoStatus.createRemoteIpPortCapturingCall((byte) 13, new IpPort(topology.remoteAddress, topology.remotePort));
			break;
		default:
			fillCustomCall(record, active.externalCall);
			break;
		}
	}
	
	private void fillCustomCall(final ActiveServiceRecord record, final PiExternalCall externalCall) {
		// Only records already filled as external calls (kind 2) get custom call info, so SQL
		// records never do.
		if (record.kind == 2 && externalCall != null) {
			record.outgoingCallInfo = OutgoingRemoteCallInfoStatus.createCustomExternalCall(externalCall.methodDescriptionHash);
		}
	}
	
	private int getCpuTime(final ActiveObject active) {
		// A start CPU value of 0 or less gives a CPU time of 0 without querying the thread.
		if (active.startCpu <= 0L) {
			return 0;
		}
		else {
			return ProfileUtil.getThreadCpuTime(active.thread, active.startCpu);
		}
	}
	
	private int elapsedMillis(final long now, final long start) {
		// Example: now 10500 and start 10000 give 500; a start later than now gives a negative
		// difference, which is clamped to 0.
		final int elapsedTime = (int) (now - start);
		
		return elapsedTime > 0 ? elapsedTime : 0;
	}
}
