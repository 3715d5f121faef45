/*
 * Traces RMI calls and carries a transaction GUID across them. On the caller side, sendGuid opens
 * a PiExternalCall on the active object. In topology mode it also calls the proxy's
 * setGuid(String, long, short, int) by reflection and keeps the returned string in outgoingGuid.
 * sendGuidEnd must follow on the same thread to parse that string, close the call and pop the
 * profile. On the callee side, receiveGuid stores what arrived in thread-locals and answers with
 * "dealKey:domain_id:agent_id", the layout sendGuidEnd splits. invokeSetGuidRemoteMethod is a
 * separate path that calls a remote setGuid(String) through the object's RemoteRef.
 */
package aries.runtime.tracer.db;

import aries.base.StrictAssociateBaseConfigValueValidation;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileRmi;
import aries.base.profile.ProfileTopology;
import aries.control.rule.ClassRedefineUtil;
import aries.enums.IncomingOutgoing;
import aries.lang.profile.OutgoingRemoteCallInfoStatus;
import aries.lang.profile.PiExternalCall;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;
import aries.util.IdGen;
import aries.util.ObjectKeyMap;
import aries.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.RemoteObject;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

public class RmiHook implements IProfileRmi {

    private final ActiveObjectMeter meter;
    /**
     * Callee-side values from receiveGuid, per thread. receivedGuid changes only when a non-empty
     * guid arrives; the other three change on every call.
     */
    public static final ThreadLocal<String> receivedGuid = new ThreadLocal<String>();
    public static final ThreadLocal<Long> receivedKey = new ThreadLocal<Long>();
    public static final ThreadLocal<Short> receivedDomainId = new ThreadLocal<Short>();
    public static final ThreadLocal<Integer> receivedAgentId = new ThreadLocal<Integer>();
    /**
     * Caller-side string returned by the proxy's setGuid, read back by applyRemoteCallInfo on the
     * same thread.
     */
    public static final ThreadLocal outgoingGuid = new ThreadLocal();
    /**
     * Thread that started the outgoing call; set in recordExternalCall and used as the topology
     * key.
     */
    public static final ThreadLocal callerThread = new ThreadLocal();
    /**
     * Keyed by the proxy instance itself, not its class, so each new proxy repeats the reflective
     * lookup.
     */
    private final ObjectKeyMap setGuidMethodCache;

    public RmiHook() {
        setGuidMethodCache = new ObjectKeyMap();
        meter = ActiveObjectMeter.getInstance();
    }

    @Override
    public void sendGuid(Object proxy, int externalCallHash, String methodText, int namingHash, String externalCallName) {
        try {
            ActiveObject ao = meter.get();
            // Outside a traced request, nothing is recorded and no GUID is sent.
            if (ao != null) {
                recordExternalCall(externalCallHash, methodText, ao, namingHash, externalCallName);
                // Must run after recordExternalCall, which sets callerThread, the key the topology
                // registration reads.
                injectTopology(proxy, ao);
            }
        } catch (Exception e1) {
            Logger.debug("I001", e1);
        }
        return;
    }

    /**
     * Returns the proxy's answer, or null when topology mode is off or the reflective call fails.
     */
    private String injectTopology(Object proxy, ActiveObject ao) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        if(StrictAssociateBaseConfigValueValidation.enableTopologyMode()) {
            ProfileTopology.put((Thread) callerThread.get(), IncomingOutgoing.OUTGOING);
            ao.outgoingType = IncomingOutgoing.OUTGOING;
            // A fresh key for each outgoing call; it is passed to setGuid, and receiveGuid echoes
            // it back as the first field.
            ao.outgoingKey = IdGen.nextLong();
            ao.outgoingSid = ConfigCache.getShort("domain_id");
            ao.outgoingAgentId = ConfigCache.getInt("agent_id");
            String guid = invokeSetGuid(proxy, ao);
            outgoingGuid.set(guid);
            return guid;
        }
        return null;
    }

    /**
     * Registers the method text and naming, pushes the call entry and marks the call as started;
     * finishExternalCall undoes these marks.
     */
    private void recordExternalCall(int externalCallHash, String methodText, ActiveObject ao, int namingHash, String externalCallName) {
        AgentText.addMethod(externalCallHash, methodText);
        PiExternalCall piExternalCall = new PiExternalCall(
            ProfileUtil.calculateStartTime(ao.startTime),
            ProfileUtil.calculateProfileExternalCallCpuTime(ao.startCpu));
        piExternalCall.methodDescriptionHash = externalCallHash;
        piExternalCall.namingHash = namingHash;
        piExternalCall.xtype = 0x10;
        ao.externalCallName = externalCallName;
        AgentText.addExternalCallName(piExternalCall.namingHash, ao.externalCallName);
        ao.externalCallType = (byte)0x10; // rmi call
        ao.externalCallStarted = true;
        ao.activeServiceStatusCode = 70;
        ao.externalCall = piExternalCall;
        ao.pushProfile(piExternalCall);
        callerThread.set(Thread.currentThread());
    }

    @Override
    public void sendGuidEnd(Object proxy) {
        ActiveObject ao = meter.get();
        // Ends only a call that sendGuid opened; without one there is nothing to pop.
        if (ao == null || ao.externalCall == null) {
            return;
        }
        if (StrictAssociateBaseConfigValueValidation.enableTopologyMode()) {
            applyRemoteCallInfo(ao, ao.externalCall);
        }
        finishExternalCall(ao);
    }

    private void applyRemoteCallInfo(ActiveObject ao, PiExternalCall call) {
        if(outgoingGuid.get() != null){
            // Expects three colon-separated fields: "42:3:7" gives deal key 42, callee domain 3
            // and callee agent 7. Fewer fields throw NoSuchElementException and non-numbers throw
            // NumberFormatException, both to the caller.
            StringTokenizer t = new StringTokenizer((String) outgoingGuid.get(), ":");
            String dealKeyString = t.nextToken();
            String calleeSid = t.nextToken();
            String calleeAgentId = t.nextToken();
            call.outgoingRemoteCallInfo = OutgoingRemoteCallInfoStatus.
                createRemoteCallKeyConnectible((byte) 16,
                    Long.parseLong(dealKeyString), Short.parseShort(calleeSid), Integer.parseInt(calleeAgentId));
        }else{
            Logger.trace("D011", "Agent GUID is not configured!", 30);
        }
        // Runs whether or not a GUID came back, and undoes the put done in injectTopology.
        ProfileTopology.remove(((Thread)callerThread.get()).getId(), ao.outgoingType);
    }

    private PiExternalCall finishExternalCall(ActiveObject ao) {
        PiExternalCall externalCall = ao.externalCall;

        // Both offsets are relative to the active object's start: a call started at 120 and ended
        // at 170 gives time 50.
        externalCall.time = ProfileUtil.calculateStartTime(ao.startTime) - externalCall.stime;
        externalCall.cpu = ProfileUtil.calculateProfileExternalCallCpuTime(ao.startCpu) - externalCall.scpu;

        ao.externalCallStarted = false;
        ao.externalCallCount++;
        // Totals add up over every external call of the request. Clearing externalCall afterwards
        // makes a repeated sendGuidEnd return early.
        ao.externalCallTime += ao.externalCall.time;
        ao.outgoingType = IncomingOutgoing.NONE;
        ao.externalCall = null;
        ao.activeServiceStatusCode = 71;
        ao.popProfile(externalCall);
        return externalCall;
    }

    private String invokeSetGuid(Object proxy, ActiveObject ao) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        try {
            Method setGuidMethod = (Method) setGuidMethodCache.get(proxy);
            if (setGuidMethod == null) {
                setGuidMethod = proxy.getClass().
                    getDeclaredMethod("setGuid", String.class, long.class, short.class, int.class);
                synchronized (setGuidMethodCache) {
                    setGuidMethodCache.put(proxy, setGuidMethod);
                }
            }
            if (setGuidMethod == null) {
                return null;
            }
            boolean isLinkOnly = false;
            // With no GUID on the request, the sentinel "only_link_mode" is sent in its place and
            // no send is logged.
            if (StringUtils.isNone(ao.guid)) {
                isLinkOnly = true;
            }
            String guid = (String) setGuidMethod.invoke(proxy, (isLinkOnly ? "only_link_mode" : ao.guid), ao.outgoingKey,
                ConfigCache.getShort("domain_id"), ConfigCache.getInt("agent_id"));
            if (!isLinkOnly) {
                Logger.trace("I019", "send guid: " + ao.guid);
            }
            return guid;
        } catch (Throwable ex) {
            Logger.debug("I001", ex);
            return null;
        }
    }

    @Override
    public String receiveGuid(String guid, long dealKey, short domainId, int sourceId) {
        try {
            if (StringUtils.isNotNone(guid)) {
                receivedGuid.set(guid);
                // The sentinel is not logged but is still stored in receivedGuid.
                if (Logger.isTrace() && !"only_link_mode".equals(guid)) {
                    Logger.trace("I019", "receive guid: " + guid);
                }
            }
            receivedKey.set(dealKey);
            receivedDomainId.set(domainId);
            receivedAgentId.set(sourceId);
        } catch (Exception e) {
            Logger.debug("D011", e, 30);
        }

        return dealKey + ":" + ConfigCache.getShort("domain_id") + ":" + ConfigCache.getInt("agent_id");
    }

    @Override
    public void invokeSetGuidRemoteMethod(Object remoteObject) {
        try {
            if (!(remoteObject instanceof RemoteObject)) {
                Logger.debug("D011", remoteObject + " is not instance of java.rmi.server.RemoteObject");
                return;
            }

            final RemoteObject remote = (RemoteObject) remoteObject;
            final Class remoteInterface = findRemoteInterface(remoteObject);
            if(remoteInterface == null) {
                Logger.debug("D011", "Could not find remote interface");
                return;
            }

            // getDeclaredMethod searches only the interface itself, not its superinterfaces.
            final Method setGuidMethod = remoteInterface.getDeclaredMethod("setGuid", String.class);
            if (setGuidMethod == null) {
                Logger.debug("D011", "Not exist setGuid method in remote object and interface");
                return;
            }

            final ActiveObject ao = meter.get();
            String guid = "";
            if(ao != null)
                guid = ao.guid;
            else
                Logger.debug("D011", "Active object is null");

            // invoke setGuid
            remote.getRef().invoke((Remote) remoteObject, setGuidMethod, new Object[]{guid}, computeMethodHash(setGuidMethod));

            Logger.debug("I019", "invoke remote set guid:" + guid);
        } catch (Throwable t) {
            // no opt
        }

        return;
    }

    // first interface of the object that itself extends java.rmi.Remote
    private static Class findRemoteInterface(Object obj) {
        Class remoteInterface = null;

        Class cl = obj.getClass();
        Class[] interfaces = cl.getInterfaces();

        // Only the direct interfaces of the object's own class, and their direct parents, are
        // checked. A Remote sub-interface further down, or one declared on a superclass, is not
        // found.
        for (int i = 0; i < interfaces.length; i++) {
            Class[] faces = interfaces[i].getInterfaces();
            for (int j = 0; j < faces.length; j++) {
                if ("java.rmi.Remote".equals(faces[j].getName())) {
                    remoteInterface = interfaces[i];
                    break;
                }
            }
            if (remoteInterface != null)
                break;
        }
        return remoteInterface;
    }

    // RMI method hash: first 8 bytes of the SHA digest of the method signature, little-endian
    private static long computeMethodHash(Method method) {
        long hash = 0;
        ByteArrayOutputStream sink = new ByteArrayOutputStream(127);
        try {
            MessageDigest md = MessageDigest.getInstance("SHA");
            DataOutputStream out = new DataOutputStream(new DigestOutputStream(sink, md));
            // writeUTF puts a two-byte length before the text, and those bytes are digested too.
            // The byte buffer only collects output; the digest stream does the hashing.
            out.writeUTF(methodSignature(method));
            out.flush();
            byte hasharray[] = md.digest();
            for (int i = 0; i < Math.min(8, hasharray.length); i++) {
                // Byte i fills bits 8i to 8i+7, so a digest starting 0x01 0x02 gives low bits
                // 0x0201. The & 255 stops negative bytes from sign-extending.
                hash += ((long) (hasharray[i] & 255)) << (i * 8);
            }
        } catch (IOException ex) {
            // -1 marks a write failure.
            hash = -1;
        } catch (NoSuchAlgorithmException ex) {
            // A missing SHA provider is rethrown as an unchecked SecurityException.
            throw new SecurityException(ex.getMessage());
        }
        return hash;
    }

    // method name followed by its JVM descriptor
    private static String methodSignature(Method method) {
        final StringBuilder buf = new StringBuilder(method.getName());
        buf.append('(');
        Class[] params = method.getParameterTypes();
        for (Class aParam : params) {
            buf.append(ClassRedefineUtil.typeDescriptor(aParam));
        }
        buf.append(')');
        Class returnType = method.getReturnType();
        // void is written as V here instead of going through typeDescriptor.
        if (returnType == void.class) {
            buf.append('V');
        } else {
            buf.append(ClassRedefineUtil.typeDescriptor(returnType));
        }
        return buf.toString();
    }
}
