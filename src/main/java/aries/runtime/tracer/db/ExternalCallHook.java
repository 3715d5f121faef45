/*
 * Records outgoing external calls in the profile of the current thread's active object. start
 * builds a PiExternalCall and marks the active object as being in an external call. It also
 * registers the calling thread as OUTGOING in ProfileTopology, fills in the call's name and type,
 * and pushes the call unless it is a request call. It returns the call as a token. end takes that
 * token as result, computes elapsed time and CPU, raises any exception event, attaches topology
 * data and updates counters. It then always clears the in-call state, pops the profile and removes
 * the topology entry. The static callingThread links the two halves, so each end must receive the
 * value its start returned; a null result makes end do nothing.
 */
package aries.runtime.tracer.db;

import aries.base.Parameter;
import aries.base.ParameterWrapper;
import aries.base.StrictAssociateBaseConfigValueValidation;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileExternalCall;
import aries.base.profile.ProfileTopology;
import aries.enums.IncomingOutgoing;
import aries.lang.profile.IpPort;
import aries.lang.profile.OutgoingRemoteCallInfoStatus;
import aries.lang.profile.PiExternalCall;
import aries.lang.profile.PiTopology;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;
import aries.runtime.tracer.adapter.ProfileAdapter;
import aries.util.HashUtil;
import aries.util.StringUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Hooks for external method calls.
 */
public class ExternalCallHook implements IProfileExternalCall {
	/**
	 * Set by start and read back in finishExternalCall and associateOutgoingRemote, so
	 * ProfileTopology entries are added and removed under the same thread id.
	 */
	public static final ThreadLocal callingThread = new ThreadLocal();
	private final ActiveObjectMeter meter = ActiveObjectMeter.getInstance();
	private final TransidNamer transidNamer = new TransidNamer();
	private final HttpExternalCallTracer topologyHandler = new HttpExternalCallTracer();
	
	
	/**
	 * Signatures listed here take their call name straight from the call parameters; the adapter
	 * is not asked for a name or type.
	 */
	private final Set knownExternalCallSignatures;
	
	{
		knownExternalCallSignatures = new LinkedHashSet();
		
		// Only this entry matches the "com.ibm.ctg" prefix test in fillExternalCallInfo, so its
		// name comes from TransidNamer; the others use the first string parameter.
		knownExternalCallSignatures.add("com.ibm.ctg.client.JavaGateway.flow(Lcom/ibm/ctg/client/GatewayRequest;)I");

		knownExternalCallSignatures.add("weblogic.wtc.gwt.TuxedoConnection.tpcall(Ljava/lang/String;Lweblogic/wtc/jatmi/TypedBuffer;I)Lweblogic/wtc/jatmi/Reply;");
		knownExternalCallSignatures.add("bea.jolt.pool.SessionPool.call(Ljava/lang/String;Lbea/jolt/pool/DataSet;Lbea/jolt/pool/Transaction;)Lbea/jolt/pool/Result;");
		knownExternalCallSignatures.add("tmax.webt.WebtRemoteService.tpcall(Ljava/lang/String;Ltmax/webt/WebtBuffer;Ltmax/webt/WebtAttribute;)Ltmax/webt/WebtBuffer;");
	}
	
	/**
	 * Returns the call to be passed back to end, or null when there is no active object, when an
	 * external call is already open (nested calls are not recorded), or when setup throws.
	 */
	public Object start(byte xtype, int methodDescriptionHash, String methodName, int namingHash, String externalCallName, Parameter parameter) {
		ActiveObject object = meter.get();
		if(object == null || object.externalCallStarted) {
			return null;
		}
		PiExternalCall call;
		try {
			AgentText.addMethod(methodDescriptionHash, methodName);
			callingThread.set(Thread.currentThread());
			
			ProfileTopology.put((Thread) callingThread.get(), IncomingOutgoing.OUTGOING);

			// Start time and CPU are taken relative to the active object's start;
			// buildExternalCall later subtracts these stime and scpu values.
			call = new PiExternalCall(ProfileUtil.calculateStartTime(object.startTime), ProfileUtil.calculateProfileExternalCallCpuTime(object.startCpu));
			call.methodDescriptionHash = methodDescriptionHash;
			// Blocks any nested start on this object until resetExternalCallState clears the flag.
			object.externalCallStarted = true;
			object.activeServiceStatusCode = 70;
			fillExternalCallInfo(xtype, namingHash, externalCallName, parameter, object, call);
			object.externalCall = call;
			object.externalCallType = call.xtype;

			// HTTP topology tracing needs topology mode, a configured header key and at least one
			// parameter; Apache request tracing runs only when URL-connection tracing returns
			// false.
			if (StrictAssociateBaseConfigValueValidation.enableTopologyMode()
					&& StringUtils.isNotNone(ConfigCache.getValue("topology_http_header_key"))
					&& parameter != null && parameter.size() > 0) {
				if(!topologyHandler.traceHttpUrlConnection(parameter, object, call)) {
					topologyHandler.traceApacheHttpRequest(parameter, object, call);
				}
			}

			// Request calls are not pushed; finishExternalCall tests the same condition and skips
			// the pop for them.
			if(!HttpConnectionHelper.isRequestCall(call)) {
				object.pushProfile(call);
			}
		} catch (Exception e) {
			// Clears the flag so that a failed start does not block every later external call on
			// this object.
			resetExternalCallState(object);
			ActiveObjectErrorRaiser.whenOccurThrowable(e);
			return null;
		}
		return call;
	}

	/**
	 * Type 17 keeps the given name and hash and stores the first string parameter. Other types
	 * take a name from parameters or the adapter. The hash is recomputed whenever the name
	 * changed, and the text is registered under the resulting hash.
	 */
	private void fillExternalCallInfo(byte xtype, int namingHash, String externalCallName, Parameter parameter, ActiveObject object, PiExternalCall call) {
		switch (xtype) {
		case 17:
			object.externalCallName = externalCallName;
			call.namingHash = namingHash;
			call.param = firstStringOrDefault(parameter, null);
			call.xtype = xtype;
			AgentText.addExternalCallName(call.namingHash, object.externalCallName); // need to add externalCallName string. 
			break;
		default:
			if(externalCallName != null && knownExternalCallSignatures.contains(externalCallName)) {
				object.externalCallName = externalCallName.startsWith("com.ibm.ctg") ? transidNamer.getTransidProgram(parameter) : firstStringOrDefault(parameter, "Undefined_Name");
			} else {
				ParameterWrapper wrapper = new ParameterWrapper(parameter);
				object.externalCallName = resolveExternalCallName(externalCallName, wrapper);

				// If the adapter throws, the type stays 11 and replaces the caller's xtype. If the
				// adapter returns 0, the caller's xtype is kept.
				byte resolvedType = 11;
				try {
					resolvedType = ProfileAdapter.getExternalCall().getType(externalCallName, wrapper);
				} catch (Throwable e) {
					Logger.info("B009",e,10);
				}
				if (resolvedType != 0) xtype = resolvedType;
			}
			
			call.xtype = xtype;
			// For example, a known signature named "Undefined_Name" differs from externalCallName,
			// so that name is hashed anew instead of reusing namingHash.
			call.namingHash = object.externalCallName.equals(externalCallName) ? namingHash : HashUtil.hash(object.externalCallName);
			AgentText.addExternalCallName(call.namingHash, object.externalCallName); // need to add externalCallName string. 
			break;
		}
	}
	
	/**
	 * Fallback order: the adapter's name, then the first string parameter cut to 80 characters,
	 * then externalCallName itself.
	 */
	private String resolveExternalCallName(String externalCallName, ParameterWrapper wrapper) {
		String resolvedName = null;
		try {
			resolvedName = ProfileAdapter.getExternalCall().getName(externalCallName, wrapper);
		} catch (Throwable e) {
			Logger.info("B009",e,10);
		}
		if (resolvedName == null) resolvedName = firstStringOrDefault(wrapper.getParameter(), null);
		if (resolvedName == null) resolvedName = externalCallName;
		return resolvedName;
	}

	public void end(Object target, Object result, Throwable e) {
		// A null result means start recorded nothing, so there is no state to unwind.
		if(result == null) return;
		
		finishExternalCall(target, result, e);
	}

	private void finishExternalCall(Object target, Object result, Throwable e) {
		ActiveObject object = meter.get();
		if(object == null) return;
		
		// Request calls were never pushed, so only the state and the topology entry are cleared;
		// no time or counts are recorded.
		if(HttpConnectionHelper.isRequestCall((PiExternalCall) result)) {
			resetExternalCallState(object);
			ProfileTopology.remove(((Thread) callingThread.get()).getId(), object.outgoingType);
			return;
		}
		
		PiExternalCall call = null;
		try {
			object.activeServiceStatusCode = 71;
			// Returns null when result is not a PiExternalCall; the following steps and the
			// finally block then work with a null call.
			call = buildExternalCall(object, result, e);
			
			refreshCallNamingHash(object, call);
			
			// Whether the exception becomes an event depends on the
			// enable_externalcall_exception_event setting; the adapter supplies the text.
			ActiveObjectErrorRaiser.raiseEventOrProfileWhenOccurThrowable(object, e, (short) 1014, catchExternalException(target, result, e), ConfigCache.getBoolean("enable_externalcall_exception_event"));
			associateTopology(object, call, target);
			addExternalCallStats(object, call);
		} catch (Exception ex) {
			object.activeServiceStatusCode = 71;
			ActiveObjectErrorRaiser.whenOccurThrowable(ex);
		} finally {
			// Runs even when finishing throws, so the next start on this thread is not blocked.
			resetExternalCallState(object);
			
			object.popProfile(call);
			ProfileTopology.remove(((Thread) callingThread.get()).getId(), object.outgoingType);
		}
		
	}

	private PiExternalCall buildExternalCall(ActiveObject object, Object result, Throwable e) {
		if(result instanceof PiExternalCall) {
			PiExternalCall call = (PiExternalCall) result;
			
			call.xtype = object.externalCallType;
			// Elapsed time is the current offset minus the start offset; for example, stime 100
			// and a current offset of 350 give a time of 250.
			call.time = ProfileUtil.calculateStartTime(object.startTime) - call.stime;
			call.cpu = ProfileUtil.calculateProfileExternalCallCpuTime(object.startCpu) - call.scpu;
			// errTextKey is 1 when the call ended with a throwable and 0 otherwise.
			call.errTextKey = e == null ? 0 : 1;
			
			return call;
		} else {
			return null;
		}
	}
	
	private void refreshCallNamingHash(ActiveObject object, PiExternalCall call) {
		// Applies only when the name changed after start; the flag is cleared so the rehash
		// happens once.
		if (object.externalCallNameChanged && call != null) {
			object.externalCallNameChanged = false;
			call.namingHash = HashUtil.hash(object.externalCallName);
			AgentText.addExternalCallName(call.namingHash, object.externalCallName);
		}
	}

	private String catchExternalException(Object target, Object result, Throwable t) {
		try {
			return ProfileAdapter.getExternalCall().catchException(target, result, t);
		} catch (Throwable e) {
			Logger.info("B009",e,10);
		}
		return null;
	}

	private void addExternalCallStats(ActiveObject object, PiExternalCall call) {
		// The count increases even for a null call, which adds 0 to the total time.
		object.externalCallCount++;
		object.externalCallTime += call != null ? call.time : 0;
	}

	/**
	 * Shared by the failure path of start and both exit paths of finishExternalCall.
	 */
	private void resetExternalCallState(ActiveObject object) {
		object.externalCallStarted = false;
		object.externalCall = null;
		object.outgoingType = IncomingOutgoing.NONE;
	}

	private void associateTopology(ActiveObject object, PiExternalCall call, Object target) {
		if(!StrictAssociateBaseConfigValueValidation.enableTopologyMode()) return;
		if(call == null) return;
		
		// Types 12 and 18 use the HTTP reference data, type 11 always gets custom info from the
		// method hash, and every other type looks up this thread's topology entry.
		if(object.externalCallType == 12 || object.externalCallType == 18) {
			associateByReferenceType(object, call, target);
		} else if (object.externalCallType == 11) {
			setOutgoingRemoteInfo(call);
		} else {
			associateOutgoingRemote(object, call);
		}
	}

	private void associateOutgoingRemote(ActiveObject object, PiExternalCall call) {
		PiTopology topology = (PiTopology) ProfileTopology.get(((Thread) callingThread.get()).getId(), IncomingOutgoing.OUTGOING);
		// Nothing is attached unless an OUTGOING entry exists for this thread.
		if(topology == null || topology.incomingOutgoing != IncomingOutgoing.OUTGOING) return;
		
		if (topology.remoteAddress != null) {
			// Only type 13 with a known remote address records an IP and port; all other cases
			// fall back to custom info.
			switch (object.externalCallType) {
			case 13:
				call.outgoingRemoteCallInfo = OutgoingRemoteCallInfoStatus.createRemoteIpPortCapturingCall((byte) 13, new IpPort(topology.remoteAddress, topology.remotePort));
				break;
			default:
				call.outgoingRemoteCallInfo = createCustomCallInfo(call.methodDescriptionHash);
			}
		} else {
			call.outgoingRemoteCallInfo = createCustomCallInfo(call.methodDescriptionHash);
		}
	}
	
	private void setOutgoingRemoteInfo(PiExternalCall call) {
		call.outgoingRemoteCallInfo = createCustomCallInfo(call.methodDescriptionHash);
	}
	
	private void associateByReferenceType(ActiveObject object, PiExternalCall call, Object target) {
		String referenceType = (String) call.referenceForTopology.get("type");
		// An absent type, or a value matching neither branch, leaves the call without topology
		// data.
		if(referenceType == null ) return;
		
		if(referenceType.equals("URL_CONNECTION_RESPONSE")) {
			topologyHandler.applyUrlConnectionTopology(call, object);
			topologyHandler.recordUrlConnectionCall(call, object);
		} else if (referenceType.equals("APACHE_HTTP_CLIENT ")) {
			topologyHandler.applyTopologyHeader(object, target, call);
			topologyHandler.recordApacheHttpCall(call, object, target);
		}
	}
	
	private OutgoingRemoteCallInfoStatus createCustomCallInfo(int customCallType) {
		// A method description hash of 0 yields no remote call info.
		if(customCallType == 0) return null;
		else return OutgoingRemoteCallInfoStatus.createCustomExternalCall(customCallType);
	}

	private String firstStringOrDefault(Parameter parameter, String defaultValue) {
		if(parameter == null) return defaultValue;
		if(parameter.getFirstString() == null) return defaultValue;
		
		// Strings longer than 80 characters are cut; a 100-character string becomes its first 80
		// characters plus "...", 83 in all.
		if(parameter.getFirstString().length() <= 80) return parameter.getFirstString();
		else return parameter.getFirstString().substring(0, 80) + "...";
	}
}
