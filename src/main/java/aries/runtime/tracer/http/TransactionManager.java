/*
 * Per-request bookkeeping for HTTP transactions. checkPlc admits or rejects a request using the
 * active-service limit and the low and high priority ServiceGroupLimiter lists, storing any
 * acquired limiter on the ActiveObject. finishTransaction clears thread locals, closes the profile
 * node opened by startProfile, releases that limiter and notifies the finisher.
 * buildTransactionData copies ActiveObject counters into a TransactionData and registers text with
 * AgentText. replaceTransactionName rewrites URLs with configured regex rules.
 */
package aries.runtime.tracer.http;

import aries.base.PlatformObjectCounter;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.lang.profile.PiMethod;
import aries.runtime.AgentConfigLoader;
import aries.runtime.RuntimeSettings;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;
import aries.runtime.tracer.ServiceGroupLimiter;
import aries.runtime.tracer.db.ExternalCallHook;
import aries.runtime.tracer.db.RmiHook;
import aries.util.HashUtil;

import java.util.List;
import java.util.regex.Pattern;

class TransactionManager {

    private final AgentConfigLoader transactionNameRules = AgentConfigLoader.getInstance();

    /**
     * Returns a rejection message, or null to admit. With limit 0, unnamed requests are rejected
     * and named ones go straight to the high priority check. With limit 10 and 11 actives, unnamed
     * requests are rejected and named ones go to the high priority check; with 10 or fewer, only
     * low priority groups are consulted. A negative limit admits everything.
     */
    String checkPlc(ActiveObject activeObject, int numberOfActives) {
        int limitNumber = ConfigCache.getInt("limit_number_of_active_service");
        if (activeObject == null || activeObject.serviceName == null) {
            if (limitNumber == 0 || (limitNumber > 0 && numberOfActives > limitNumber))
                return buildRejectMessage("PLC REJECTED: limit number of active service = ", limitNumber, numberOfActives);
        } else {
            String errorMassage = null;
            if (limitNumber > 0 && numberOfActives <= limitNumber) {
                // Within the limit only a low priority group can reject; a request matching none
                // of them is admitted.
                errorMassage = checkLowPriorityGroup(activeObject, numberOfActives);
            }
            if (errorMassage != null) {
                return errorMassage;
            } else if (limitNumber == 0 || (limitNumber > 0 && numberOfActives > limitNumber)) {
                // Over the limit, a request is admitted only if it matches a high priority group
                // that still reports capacity.
                return checkHighPriorityGroup(activeObject, numberOfActives);
            }
        }
        return null;
    }

    private String checkLowPriorityGroup(ActiveObject activeObject, int numberOfActives) {
        List<ServiceGroupLimiter> plcObjects = RuntimeSettings.lowPriorityUrlGroups;
        // Only the first limiter whose patterns match is acquired and stored. Its count is raised
        // even when the request is then rejected, so releasePlc in finishTransaction is what
        // lowers it again.
        for (ServiceGroupLimiter plcObject : plcObjects) {
            if (plcObject.acquire(activeObject.serviceName)) {
                activeObject.plcObject = plcObject;
                if (!plcObject.hasCapacity()) {
                    return buildRejectMessage("PLC REJECTED: LOW_PRIORITY_GROUP: max number of low priority = ",
                            plcObject.getMaxCount(), numberOfActives, plcObject.getActiveCount());
                }
                return null;
            }
        }
        return null;
    }

    private String checkHighPriorityGroup(ActiveObject activeObject, int numberOfActives) {
        List<ServiceGroupLimiter> plcObjects = RuntimeSettings.highPriorityUrlGroups;
        for (ServiceGroupLimiter plcObject : plcObjects) {
            if (plcObject.acquire(activeObject.serviceName)) {
                activeObject.plcObject = plcObject;
                if (plcObject.hasCapacity()) {
                    return null;
                } else {
                    return buildRejectMessage("PLC REJECTED: HIGH_PRIORITY_GROUP: max number of high priority = ",
                            plcObject.getMaxCount(), numberOfActives, plcObject.getActiveCount());
                }
            }
        }
        // No high priority group matched, so the general limit message is returned, with the limit
        // read again from ConfigCache.
        return buildRejectMessage("PLC REJECTED: limit number of active service = ",
                ConfigCache.getInt("limit_number_of_active_service"), numberOfActives);
    }

    private void releasePlc(ActiveObject activeObject) {
        if (activeObject == null || activeObject.plcObject == null) {
            return;
        }
        activeObject.plcObject.release();
        // Cleared after release so a repeated finish does not lower the group count twice.
        activeObject.plcObject = null;
    }

    private String buildRejectMessage(String prefixMessage, int maxNumber, int numberOfActives) {
        return buildRejectMessage(prefixMessage, maxNumber, numberOfActives, -1);
    }

    /**
     * A group count of -1, as the shorter overload passes, omits the group part. For example,
     * prefix, 5, 7, 3 gives prefix5, number of active = 7, number of current active group = 3.
     */
    private String buildRejectMessage(String prefixMessage, int maxNumber, int numberOfActives, int numberOfCurrentActivesInGroup) {
        StringBuilder builder = new StringBuilder();
        builder.append(prefixMessage);
        builder.append(maxNumber);
        builder.append(", number of active = ").append(numberOfActives);
        if (numberOfCurrentActivesInGroup > -1) {
            builder.append(", number of current active group = ").append(numberOfCurrentActivesInGroup);
        }
        return builder.toString();
    }

    void checkIgnoreJdbcTrace(ActiveObject activeObject) {
        // Membership is tested on serviceHash, so the hash must already be set on the object.
        if (AgentConfigLoader.getInstance().getIgnoreSqlTraceServices().contains(activeObject.serviceHash)) {
            activeObject.ignoreJdbcTrace = true;
        }
    }

    void startProfile(int methodId, ActiveObject activeObject) {
        // The node is pushed onto the object's profile and kept in threadProfileItem, so
        // stopProfile can fill in time and cpu and pop the same node.
        PiMethod node = new PiMethod(methodId, 0, 0, true);
        activeObject.pushProfile(node);
        activeObject.threadProfileItem = node;
    }

    void stopProfile(ActiveObject activeObject, int elapsedTime, int cpuTime) {
        // Without a started profile this has no effect, so a second call, or a call before
        // startProfile, does nothing.
        if (activeObject == null || activeObject.threadProfileItem == null) {
            return;
        }
        PiMethod node = activeObject.threadProfileItem;
        node.time = elapsedTime;
        node.cpu = cpuTime;
        activeObject.popProfile(node);
        activeObject.threadProfileItem = null;
    }

    void finishTransaction(ActiveObject activeObject, int elapsedTime, int cpuTime) {
        clearThreadLocals();
        clearProfileThreadLocal();
        stopProfile(activeObject, elapsedTime, cpuTime);
        if (activeObject != null) {
            releasePlc(activeObject);
        }
        // Runs for a null activeObject too; stopProfile and notifyFinished each check for null
        // themselves.
        PlatformObjectCounter.removeActiveServiceName();
        TransactionFinisher.notifyFinished(activeObject);
    }

    private void clearProfileThreadLocal() {
        ExternalCallHook.callingThread.remove();
    }

    private void clearThreadLocals() {
        RmiHook.receivedGuid.remove();
        RmiHook.receivedKey.remove();
        RmiHook.receivedDomainId.remove();
        RmiHook.receivedAgentId.remove();
        RmiHook.outgoingGuid.remove();
        RmiHook.callerThread.remove();
    }

    TransactionData buildTransactionData(byte type, long startTime, int cpuTime, int elapsedTime, int responseTime,
                                                 ActiveObject activeObject) {
        TransactionData transactionData = new TransactionData();
        transactionData.setType(type);
        transactionData.setStartTime(startTime);
        transactionData.setCpuTime(cpuTime);
        transactionData.setElapsedTime(elapsedTime);
        transactionData.setResponseTime(responseTime);
        transactionData.setServiceHash(activeObject.serviceHash);
        transactionData.setSqlCount(activeObject.sqlCount);
        transactionData.setSqlTime(activeObject.sqlTime);
        transactionData.setExternalCallCount(activeObject.externalCallCount);
        transactionData.setExternalCallTime(activeObject.externalCallTime);
        transactionData.setFetchCount(activeObject.fetchCount);
        transactionData.setFetchTime(activeObject.fetchTime);
        transactionData.setTransactionId(activeObject.txid);
        transactionData.setIpAddress(activeObject.ipaddr);
        transactionData.setWmonId(activeObject.wmonid);
        transactionData.setErrorType(activeObject.errorTypeOrZero);
        // The flag is cleared before registering, so repeated calls on the same object register
        // the name text only once.
        if (activeObject.serviceNameChanged) {
            activeObject.serviceNameChanged = false;
            AgentText.addServiceName(activeObject.serviceHash, activeObject.serviceName);
        }
        if (activeObject.login != null) {
            // The record carries only the hash, while the login text itself is registered with
            // AgentText under that hash; browser info follows the same pattern.
            transactionData.setLoginHash(HashUtil.hash(activeObject.login));
            AgentText.addLogin(transactionData.getLoginHash(), activeObject.login);
        }
        if (activeObject.guid != null) {
            transactionData.setGuidBytes(activeObject.guid.getBytes());
        }
        if (activeObject.browserInfo != null) {
            transactionData.setBrowserHash(HashUtil.hash(activeObject.browserInfo));
            AgentText.addBrowser(transactionData.getBrowserHash(), activeObject.browserInfo);
        }

        return transactionData;
    }

    String replaceTransactionName(String url) {
        String trName = url;
        try {
            List transactionReplaceRules = transactionNameRules.getReplaceUrlPatterns();
            if (trName == null || transactionReplaceRules.isEmpty()) {
                return trName;
            }
            for (int i = 0; i < transactionReplaceRules.size(); i = i + 2) {
                Object pattern = transactionReplaceRules.get(i);
                if (pattern instanceof Pattern) {
                    trName = ((Pattern) pattern).matcher(trName).replaceAll((String)transactionReplaceRules.get(i + 1));
                }
            }
            return trName;
        } catch (Exception e) {
            // On error, the name as rewritten so far is returned, which may differ from the
            // original URL.
            Logger.info("I001", url);
            Logger.info("I001", "ServiceTrace.replaceTransactionName = " + e.getMessage());
            return trName;
        }
    }

    void addThreadNameProfile(ActiveObject activeObject) {
        if (activeObject.ignoreJdbcTrace || activeObject.thread == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(activeObject.thread.getName());
        try {
            // The thread id is cast to int and printed in hex, so id 255 appears as name[ff].
            builder.append("[").append(Integer.toHexString((int) activeObject.thread.getId())).append("]");
        } catch (Exception e) {
            // ignore
        }
        ProfileUtil.addProfile(activeObject, builder.toString());
    }

    /**
     * For Integer.MIN_VALUE the negation overflows and the result stays negative.
     */
    int abs(int a) {
        if (a < 0) {
            return -a;
        } else {
            return a;
        }
    }
}
