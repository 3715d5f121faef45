/*
 * Opens and closes one ActiveObject per HTTP service on the calling thread, through a singleton
 * that shares the ActiveObjectMeter and RollingCounter singletons. startService resolves the
 * service name through the plugin and the inherited name replacement. It fills ids, start time and
 * a CPU baseline, registers the object in the meter under the current thread, sets the GUID from
 * the txid or from the RMI hook, and notifies the plugin. rejectService can then mark the object
 * rejected, by plugin veto or by the PLC check. endService, called on the same thread, closes the
 * meter entry and computes elapsed and CPU time. It then notifies the plugin, flushes the profile,
 * and sends TransactionData with any RMI topology key before updating hit statistics. Plugin calls
 * are wrapped, so a plugin failure is only logged.
 */
package aries.runtime.tracer.http;

import aries.base.Parameter;
import aries.base.ParameterWrapper;
import aries.base.PlatformObjectCounter;
import aries.base.StrictAssociateBaseConfigValueValidation;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.enums.IncomingOutgoing;
import aries.runtime.ElapsedTimeHolder;
import aries.runtime.StrictAssociateConfigValueValidation;
import aries.runtime.jmx.ThreadCpuProbe;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileSender;
import aries.runtime.tracer.ProfileUtil;
import aries.runtime.tracer.RequestContextView;
import aries.runtime.tracer.RollingCounter;
import aries.runtime.tracer.StandaloneServiceContext;
import aries.runtime.tracer.TransactionKey;
import aries.runtime.tracer.adapter.ProfileAdapter;
import aries.runtime.tracer.db.RmiHook;
import aries.runtime.tracer.wrapper.ActiveObjectWrapper;
import aries.runtime.tracer.wrapper.XViewPointRecordWrapper;
import aries.util.HashUtil;
import aries.util.IdGen;

/**
 * Generates transactions for the HTTP's activeService
 *
 */
public class HttpServiceTracer extends TransactionManager {

    /* ────────────────────────────────────────────────────────────────────────────────────────
     * Fields
     * ──────────────────────────────────────────────────────────────────────────────────── */

    private static final HttpServiceTracer INSTANCE = new HttpServiceTracer();

    /**
     * Holds open ActiveObjects keyed by thread. Its size is the load figure given to the PLC
     * check.
     */
    private final ActiveObjectMeter meter;
    private final RollingCounter rollingCounter;

    /* ────────────────────────────────────────────────────────────────────────────────────────
     * Constructor
     * ──────────────────────────────────────────────────────────────────────────────────── */

    public HttpServiceTracer() {
        // Any extra instance made through this public constructor still uses the same meter and
        // counter singletons.
        super();
        this.meter = ActiveObjectMeter.getInstance();
        this.rollingCounter = RollingCounter.getInstance();
    }

    public static HttpServiceTracer getInstance() {
        return HttpServiceTracer.INSTANCE;
    }

    /* ────────────────────────────────────────────────────────────────────────────────────────
     * S Generating
     * ──────────────────────────────────────────────────────────────────────────────────── */

    /**
     * Start HTTP ActiveService
     */
    public final ActiveObject startService(int serviceHash, String serviceDisplayName, int serviceTextType, String serviceName, Parameter activeServiceParameter) {

        // The plugin rename runs first and falls back to the raw name if the plugin throws. The
        // inherited replaceTransactionName runs second, and a null result becomes "unknown" below.
        String serviceNameByPlc = this.replaceTransactionName(this.resolveServiceName(serviceName, activeServiceParameter));

        ActiveObject activeObject = new ActiveObject(ConfigCache.getInt("profile_max_size"));
        // The status is 10 while start is in progress, 15 once it completes, and 22 on rejection.
        activeObject.activeServiceStatusCode = 10;
        activeObject.serviceName = serviceNameByPlc == null ? "unknown" : serviceNameByPlc;
        // Hashed from the final service name. The serviceHash parameter is used only for the
        // method text registered below.
        activeObject.serviceHash = HashUtil.hash(activeObject.serviceName);
        activeObject.thread = Thread.currentThread();
        activeObject.threadHash = activeObject.thread.hashCode();
        // CPU baseline that endService subtracts through ProfileUtil.getCurrentThreadCpuTime.
        activeObject.startCpu = ThreadCpuProbe.getCurrentCpuTime();
        activeObject.txid = IdGen.nextLong();
        activeObject.startTime = System.currentTimeMillis();
        activeObject.startTimeMarkOrNull = ElapsedTimeHolder.ELAPSED_TIME_CALCULATOR.getCurrentMark();

        this.meter.open(activeObject.thread, activeObject);

        AgentText.addMethod(serviceHash, serviceDisplayName);
        this.startProfile(serviceHash, activeObject);
        AgentText.addServiceName(activeObject.serviceHash, activeObject.serviceName);
        this.checkIgnoreJdbcTrace(activeObject);
        this.addThreadNameProfile(activeObject);
        // The txid GUID is set first, so an adopted RMI GUID from applyRmiGuid overwrites it.
        this.setGuidFromTxid(activeObject);
        this.applyRmiGuid(activeObject);

        // Every started service counts as a hit, including ones later rejected.
        this.rollingCounter.recordHit();

        // The plugin receives the raw serviceName, not the resolved activeObject.serviceName.
        this.invokeServiceStart(serviceName, activeServiceParameter, activeObject);

        activeObject.activeServiceStatusCode = 15;
        PlatformObjectCounter.setActiveServiceName(activeObject.serviceName);

        return activeObject;
    }

    public boolean isRejected(RequestContextView recordContext) {
       // The cast requires a StandaloneServiceContext; any other RequestContextView throws
       // ClassCastException to the caller.
       StandaloneServiceContext ctx = (StandaloneServiceContext) recordContext;
       return this.rejectService(ctx.getServiceName(), ctx.getParameter(), ctx.activeObject);
    }

    /**
     * Returns true when the service is rejected by the plugin or by PLC.
     */
    public boolean rejectService(String serviceName, Parameter parameter, ActiveObject activeObject) {

        String message = null;
        boolean plcRejectionByCustomized = false;

        try {
            // Any Throwable from the plugin leaves the flag false, so a failing plugin never
            // rejects.
            plcRejectionByCustomized = ProfileAdapter.getService()
                .reject(serviceName, parameter == null ? null : new ParameterWrapper(parameter));
        } catch (Throwable t) {
            Logger.info("B009", t, 10);
        }

        if (plcRejectionByCustomized) {
            message = "PLC REJECTED: CUSTOMIZED";
        } else if (StrictAssociateConfigValueValidation.enablePLC()) {
            message = this.checkPlc(activeObject, this.meter.size());
        }

        // A non-null message means rejection. Error 1009 raised here is what endService counts as
        // a rejection in rollingCounter.
        if (message != null) {
            activeObject.activeServiceStatusCode = 22;
            ActiveObjectErrorRaiser.raise(activeObject, (short) 1009, message, true);
            return true;
        }

        return false;
    }

    /* ────────────────────────────────────────────────────────────────────────────────────────
     * E Ending
     * ──────────────────────────────────────────────────────────────────────────────────── */

    /**
     * End HTTP ActiveService
     */
    public final void endService(Object response, Throwable throwable) {
        // Zero defaults let finishTransaction run with 0 when a failure happens before the times
        // are computed.
        int elapsedTime = 0;
        int cpuTime = 0;

        Thread currentThread = null;
        ActiveObject activeObject = null;

        try {

            currentThread = Thread.currentThread();
            // Null means nothing is open for this thread, so no data is sent; the finally block
            // still calls finishTransaction with null.
            activeObject = (ActiveObject) this.meter.close(currentThread);
            if (activeObject == null) {
                return;
            }

            // One end timestamp feeds both the elapsed time and the TransactionData.
            long endTime = System.currentTimeMillis();
            elapsedTime = abs((int) (endTime - activeObject.startTime));
            cpuTime = abs(ProfileUtil.getCurrentThreadCpuTime(true, activeObject.startCpu));

            // The plugin end hook runs before the profile is stopped and sent.
            this.notifyServiceEnd(activeObject, response, throwable);

            this.stopProfile(activeObject, elapsedTime, cpuTime);

            ProfileSender.sendProfileData(activeObject.remain(), activeObject);

            // createTransaction also raises the exit error, so errorTypeOrZero read just below
            // already reflects the throwable.
            TransactionData transactionData = this.createTransaction(activeObject, endTime, elapsedTime, cpuTime, throwable);

            // CPU time is taken from the built data. The flags are "any error" and "rejected"
            // (error 1009).
            this.rollingCounter.recordValue(transactionData.getCpuTime(),
                activeObject.errorTypeOrZero != 0,
                activeObject.errorTypeOrZero == 1009);

        } catch (Throwable t) {
            Logger.info("I001", t);
            // Closing again keeps a stale entry from staying in the meter for this thread when the
            // failure came before or during the first close.
            this.meter.close(currentThread);
            return;
        } finally {
            // This runs on every path: normal end, the null-object return and the catch branch.
            finishTransaction(activeObject, elapsedTime, cpuTime);
        }
    }

    private void setGuidFromTxid(ActiveObject activeObject) {

        // The GUID is the txid in decimal, possibly overwritten afterwards by an RMI GUID.
        if (ConfigCache.getBoolean("enable_guid_from_txid")) {
            activeObject.guid = String.valueOf(activeObject.txid);
            ProfileUtil.addProfile(activeObject, "SET GUID=" + activeObject.guid);
        }
    }

    private void applyRmiGuid(ActiveObject activeObject) {
        if (!ConfigCache.getBoolean("trace_rmi")) {
            return;
        }
        // A non-null value marks the service as an RMI remote call even when the GUID is not
        // adopted.
        String rmiGuid = RmiHook.receivedGuid.get();
        if (rmiGuid != null) {
            activeObject.rmiRemoteCall = true;
            // The "only_link_mode" value links the call without replacing the GUID.
            if (ConfigCache.getBoolean("enable_guid_from_rmi") && !"only_link_mode".equals(rmiGuid)) {
                activeObject.guid = rmiGuid;
                ProfileUtil.addProfile(activeObject, "SET GUID(from RMI)=" + activeObject.guid);
            }
            // Topology fields are captured at start; attachRmiTopology relies on the INCOMING type
            // set here.
            this.applyTopology(activeObject);
        }
    }

    /**
     * Resolve the service name through the plugin
     */
    private String resolveServiceName(String serviceName, Parameter parameter) {
        try {
            return ProfileAdapter.getServiceName()
                .getServiceName(serviceName, parameter == null ? null : new ParameterWrapper(parameter));
        } catch (Throwable t) {
            Logger.info("B009", t, 10);
            return serviceName;
        }
    }

    /**
     * Notify service start to plugin
     */
    private void invokeServiceStart(String serviceName, Parameter parameter, ActiveObject activeObject) {
        try {
            ProfileAdapter.getService()
                .start(serviceName, new ParameterWrapper(parameter), new ActiveObjectWrapper(activeObject));
        } catch (Throwable t) {
            Logger.info("B009", t, 10);
        }
    }

    /**
     * Notify service end to plugin
     */
    private void notifyServiceEnd(ActiveObject activeObject, Object response, Throwable throwable) {
        try {
            ProfileAdapter.getService()
                .end(response, new ActiveObjectWrapper(activeObject), throwable);
        } catch (Throwable t) {
            Logger.info("B009", t, 10);
        }
    }

    /**
     * Build TransactionData and send it
     */
    private TransactionData createTransaction(ActiveObject activeObject, long endTime, int elapsedTime, int cpuTime, Throwable throwable) {
        // The exit error is raised before the data is built so that it is part of the sent record.
        this.raiseErrorFor(activeObject, throwable);
        // Transaction type code and agent id from config are passed unchanged.
        TransactionData transactionData = this.buildTransactionData((byte) 3, endTime, elapsedTime, cpuTime, ConfigCache.getInt("agent_id"), activeObject);
        // The RMI key is attached before the plugin intercept and the send, so both see it.
        this.attachRmiTopology(activeObject, transactionData);
        try {
            ProfileAdapter.getService()
                .interceptServicePerformance(new XViewPointRecordWrapper(transactionData));
        } catch (Throwable t) {
            Logger.info("B009", t, 10);
        }
        TransactionSender.send(transactionData);
        return transactionData;
    }

    /**
     * Automatically raises an error according to the service exit type.
     */
    private void raiseErrorFor(ActiveObject activeObject, Throwable throwable) {
        // OutOfMemoryError is tested before Error, since it is itself an Error. A null throwable,
        // or a Throwable that is neither an Exception nor an Error, raises nothing.
        if (throwable instanceof Exception) {
            ActiveObjectErrorRaiser.raise(activeObject, (short) 1001, throwable.toString(), true);
        } else if (throwable instanceof OutOfMemoryError) {
            ActiveObjectErrorRaiser.raise(activeObject, (short) 1003, throwable.toString(), true);
        } else if (throwable instanceof Error) {
            ActiveObjectErrorRaiser.raise(activeObject, (short) 1008, throwable.toString(), true);
        }
    }

    private void applyTopology(ActiveObject activeObject) {
        // Incoming fields are copied from the RMI hook only in topology mode.
        if (StrictAssociateBaseConfigValueValidation.enableTopologyMode() && activeObject != null) {
            activeObject.incomingType = IncomingOutgoing.INCOMING;
            activeObject.incomingKey = RmiHook.receivedKey.get();
            activeObject.incomingSid = RmiHook.receivedDomainId.get();
            activeObject.incomingAgentId = RmiHook.receivedAgentId.get();
        }
    }

    private void attachRmiTopology(ActiveObject activeObject, TransactionData transactionData) {
        if (!this.isRmiTopologyEnabled(activeObject)) {
            return;
        }
        short rmiDomainId = RmiHook.receivedDomainId.get();
        int rmiAgentId = RmiHook.receivedAgentId.get();
        // The key is replaced only when both the domain id and the agent id are positive.
        if (rmiDomainId > 0 && rmiAgentId > 0) {
            transactionData.setTransactionKey(new TransactionKey(RmiHook.receivedKey.get(), rmiDomainId, rmiAgentId));
        }
    }

    private boolean isRmiTopologyEnabled(ActiveObject activeObject) {
        // All four conditions must hold. incomingType is INCOMING only when applyTopology ran at
        // start.
        return ConfigCache.getBoolean("trace_rmi")
            && (activeObject.rmiRemoteCall || ConfigCache.getBoolean("enable_guid_from_rmi"))
            && StrictAssociateBaseConfigValueValidation.enableTopologyMode()
            && activeObject.incomingType == IncomingOutgoing.INCOMING;
    }

}
