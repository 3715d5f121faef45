/*
 * Holds the tracing state of one transaction on one thread: identity, service, SQL, external-call
 * and error fields that tracers write directly, plus a profile buffer. Each profile item gets a
 * sequence index and the index of its enclosing item as it arrives. pushProfile opens a nesting
 * level without buffering the item, and popProfile closes that level and buffers the same item.
 * Buffered items go to ProfileSender in batches of 512, and remain() returns what has not been
 * sent yet. A method-profile counter, capped at maxProfileDepth, lets callers check whether the
 * depth limit has been reached.
 */
package aries.runtime.tracer;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.sql.JdbcSqlParam;
import aries.enums.IncomingOutgoing;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.lang.profile.OutgoingRemoteCallInfoStatus;
import aries.lang.profile.PiDBMessage;
import aries.lang.profile.PiData;
import aries.lang.profile.PiExternalCall;
import aries.lang.profile.PiMethod;
import aries.nio.Stopper;
import aries.util.Mark;

import java.net.Socket;
import java.util.List;

//======================================================
// TXCONTEXT
//======================================================
public final class ActiveObject {
	// =====================================================
	// for Thread

	public List stackTrace;
	public Thread thread = null;
	public boolean threadSuspended = false;
	public int threadHash = 0;

	// =====================================================
	// for Profile

	public ServiceGroupLimiter plcObject = null;

	public long txid = 0L;
	public String guid = null;

	public String login = null;
	public long wmonid = 0L;

	public long startTime = 0L;
	public long startCpu = 0L;

	// for Service
	public int serviceHash = 0;
	public String serviceName = null;
	public boolean serviceNameChanged = false;
	public boolean serviceNameUseFirstExecute = false;
	public boolean serviceAppendNameUseFirstExecute = false;
	public String httpQuery = null;
	/**
	 * Written by ActiveObjectMeter.setStatusCode; ConnectionTracer sets it to 50 before
	 * DataSource.getConnection and to 51 afterwards.
	 */
	public int activeServiceStatusCode = 0x00;

	/**
	 * Zero means no error has been recorded; ActiveObjectErrorRaiser replaces a nonzero value only
	 * when overwrite is true.
	 */
	public short errorTypeOrZero = 0;
	public byte[] ipaddr = null;

	// for SQL
	public JdbcSqlParam pstmt = null;
	public String runningDataSourceName = "";
	public String runningConnectionName = "";
	public long dbSessionId = -1;
	public int sqlHash = 0;
	public String sql = null;
	public int sqlCount = 0;
	public int sqlTime = 0;
	public int sqlStartTime = 0;
	public InlineParameter[] inlineParameters = null;
	public BoundParameter[] boundParameters = null;

	public int runningSherpaOracleSequence = -1;
	public String runningSherpaOracleInstanceName = "";

	public int fetchCount = 0;
	public int fetchTime = 0;

	// for ExternalCall
	public PiExternalCall externalCall = null;
	public boolean externalCallNameChanged = false;
	public byte externalCallType = 0;
	public String externalCallName = null;
	public boolean externalCallStarted = false;
	public int externalCallCount = 0;
	public int externalCallTime = 0;

	// Profile Buffering

	private static final int BATCH_SIZE = 512;
	/**
	 * When full, the array is handed to the sender and replaced by a new one rather than cleared,
	 * so the sender keeps sole use of the batch it received.
	 */
	private PiData[] profileBuffer = new PiData[BATCH_SIZE];
	private int bufferIndex = 0;
	/**
	 * Next index to assign; indexes are consumed even by items that are never buffered because
	 * they are disabled.
	 */
	private int profileSequence = 0;
	/**
	 * Index of the innermost item opened by pushProfile and not yet popped, or -1 at the top
	 * level.
	 */
	private int currentProfileIndex = -1;
	private int maxProfileDepth;

	public ActiveObject(int maxProfileDepth) {
		this.maxProfileDepth = maxProfileDepth;
	}

	/**
	 * A null or disabled item is dropped here, but by this point insertProfile has already given
	 * it an index, so the sequence can have gaps.
	 */
	private void bufferProfile(PiData data, boolean enabled) {
		if (data == null || !enabled) {
			return;
		}
		profileBuffer[bufferIndex++] = data;
		if (bufferIndex >= BATCH_SIZE) {
			// The full array is swapped out before sending, so items added later go into the fresh
			// buffer. For example, the 512th item fills indexes 0..511 and triggers the send.
			PiData[] batch = profileBuffer;
			profileBuffer = new PiData[BATCH_SIZE];
			bufferIndex = 0;
			ProfileSender.sendProfileData(batch, this);
		}
	}

	public void addProfile(PiData data) {
		addProfile(data, true);
	}

	public void addProfile(PiData data, boolean enabled) {
		insertProfile(data, enabled);
	}

	/**
	 * Adds a leaf under the current nesting level without changing it. For example, after a push
	 * that assigned idx 3, the next added item gets idx 4 and pidx 3.
	 */
	private void insertProfile(PiData data, boolean enabled) {
		if (data == null) {
			return;
		}
		countMethodProfile(data);
		data.idx = profileSequence;
		data.pidx = currentProfileIndex;
		profileSequence++;
		bufferProfile(data, enabled);
		logProfileDebug(data);
	}

	/**
	 * The item is not buffered here; the caller must later pass the same object to popProfile,
	 * which buffers it with the idx and pidx set now.
	 */
	public void pushProfile(PiData data) {
		if (data == null) {
			return;
		}
		countMethodProfile(data);
		data.idx = profileSequence;
		data.pidx = currentProfileIndex;
		currentProfileIndex = profileSequence;
		profileSequence++;
		logProfileDebug(data);
	}

	private void logProfileDebug(PiData data) {
		if (data != null && ConfigCache.getBoolean("_debug_profile")) {
			Logger.info("D015", data.toString());
		}
	}

	public void popProfile(PiData data) {
		popProfile(data, true);
	}

	public void popProfile(PiData data, boolean enabled) {
		popProfileInternal(data, enabled);
	}

	/**
	 * Restores the nesting level to the item's parent before anything else, so that level is
	 * restored even when the item is then skipped.
	 */
	private void popProfileInternal(PiData data, boolean enabled) {
		if (data == null) {
			return;
		}
		currentProfileIndex = data.pidx;
		// An item with no parent is sent on its own at once, without going through the batch
		// buffer and regardless of the enabled flag.
		if (data.pidx == -1) {
			sendProfileBatch(data);
			return;
		}
		// Applies only to popped items, not to ones added with addProfile.
		if (skipIgnoredAutoProfile(data)) {
			return;
		}
		bufferProfile(data, enabled);
	}

	private void sendProfileBatch(PiData data) {
		PiData[] batch = new PiData[1];
		batch[0] = data;
		ProfileSender.sendProfileData(batch, this);
	}

	/**
	 * Returns true for an auto-profiled PiMethod whose time is at most the configured ignore
	 * threshold while auto profiling is on. It also gives back the slot that countMethodProfile
	 * took, never going below zero.
	 */
	private boolean skipIgnoredAutoProfile(PiData data) {
		if (ConfigCache.getBoolean("enable_auto_profile") && data instanceof PiMethod) {
			if (((PiMethod) data).auto && ((PiMethod) data).time <= ConfigCache.getLong("auto_profile_method_ignore_elapsed_time")) {
				if (methodProfileCount > 0) {
					methodProfileCount--;
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns a copy of the pending items, or an empty array when none are pending; the buffer
	 * itself is left as it is.
	 */
	public PiData[] remain() {
		PiData[] remaining = new PiData[bufferIndex];
		if (bufferIndex > 0) {
			System.arraycopy(profileBuffer, 0, remaining, 0, bufferIndex);
		}
		return remaining;
	}

	/**
	 * Counts only PiMethod items and stops at maxProfileDepth. Items are still accepted after the
	 * cap; only the count stops.
	 */
	private void countMethodProfile(PiData data) {
		if (data instanceof PiMethod && methodProfileCount < maxProfileDepth) {
			methodProfileCount++;
		}
	}

	/**
	 * Because the count never goes past the cap, equality becomes true once the cap is reached and
	 * stays true until auto-profile skips lower the count.
	 */
	public boolean checkProfileMaxSize() {
    	return this.methodProfileCount == this.maxProfileDepth;
	}

    public String httpMethod = null;
    public String browserInfo = null;
    public boolean ignoreJdbcTrace = false;

	public PiMethod threadProfileItem = null;
	public PiDBMessage profileDBMessage = null;

	public boolean activeTraceOff = false;
	public int recursiveCallCount = 0;

	public IncomingOutgoing incomingType = IncomingOutgoing.NONE;
	
	public IncomingOutgoing outgoingType = IncomingOutgoing.NONE;
	public IncomingOutgoing sqlOutgoingType = IncomingOutgoing.NONE;
	
	
	public OutgoingRemoteCallInfoStatus outgoingRemoteCallInfoStatusOrNull = null;

	public long incomingKey = 0;
	public long outgoingKey = 0;

	public short incomingSid = 0;
	public int incomingAgentId = 0;
	public short outgoingSid = 0;
	public int outgoingAgentId = 0;

	/**
	 * Shared by countMethodProfile and skipIgnoredAutoProfile.
	 */
	private int methodProfileCount = 0;


	public boolean rmiRemoteCall = false;

	public Socket activeSocket = null;

	public boolean autoProfileRunningLongTime = false;

	public boolean gotStackTraceByAutoStackTraceFeature = false;

	public boolean threadAutoKillFeature = false;

	public boolean threadAutoKillFeatureThrowException = false;
	
	public Mark startTimeMarkOrNull = null;

	public Stopper transactionFinishNotifier = null;

}
