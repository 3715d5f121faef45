/*
 * Holds the current data-server session and the protocol that creates it. When a connection opens,
 * the protocol sends session info as request (1,1) at ESSENTIAL_LOW with a 60000 ms timeout. A
 * SUCCESS reply stores a new Session in currentSession, updates the instance ids and queues a
 * text-hash reset; any other reply closes the connection. Requests the server sends later are
 * dispatched on the sequential IO executor. A repeating keep-alive task, scheduled when the class
 * initializes, clears a session whose connection has closed. It also closes a connection when the
 * ids change or the agent is disabled.
 */
package aries.control.config2;

import aries.base.AgentSendPriority;
import aries.base.StrictAssociateBaseConfigValueValidation;
import aries.base.log.Logger;
import aries.control.ThreadPools;
import aries.control.handler.CommandDispatcherRegistry;
import aries.control.handler.TextHashResetRequestHandler;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.net.NotAvailableCommandException;
import aries.nio.CommandFailureReceiveHandler;
import aries.nio.CommandFailureSendTarget;
import aries.nio.CommandProtocol;
import aries.nio.CommandRequestReceiveHandler;
import aries.nio.CommandRequestSendTarget;
import aries.nio.CommandResponseReceiveHandler;
import aries.nio.CommandResponseSendTarget;
import aries.nio.ConnectionHandle;
import aries.nio.RequestFailHandler;
import aries.nio.TimeoutProvider;
import aries.util.StrictMap;

import java.util.concurrent.atomic.AtomicReference;

public class SessionManager {

    /**
     * Holds a Session or null. It is set on a successful reply and cleared by compareAndSet in the
     * keep-alive task.
     */
    public static final AtomicReference currentSession = new AtomicReference(null);

    /**
     * Returns the session's keep-alive timeout, or 10000 when there is no session or the server
     * sent none (stored as 0).
     */
    public static final TimeoutProvider sessionTimeoutProvider = new TimeoutProvider() {
        @Override
        public long getTimeout() {
            Session session = (Session) currentSession.get();
            if (null == session || session.keepAliveTimeout == 0) return 10000;
            return session.keepAliveTimeout;
        }
    };

    static {
        // Static initializers run in textual order, so currentSession already exists when this
        // task is scheduled.
        scheduleKeepAliveCheck();
    }

    public static final CommandProtocol protocol = new CommandProtocol() {
        @Override
        public CommandRequestReceiveHandler handleNewConnectionAndGetRequestHandler(final ConnectionHandle connection, final CommandRequestSendTarget requestSender) {
            // The ids are captured when the connection opens, and the reply handler uses these
            // values; later config changes are caught by the keep-alive task instead.
            final short domainId = InstanceConfig.getDomainId();
            final short instanceId = InstanceConfig.getInstanceId();
            TMAP sessionInfo = SessionInfoBuilder.buildSessionInfo(domainId, instanceId, connection.getConnectionInfo().localAddress);
            SessionInfoBuilder.addInstanceName(sessionInfo, SessionInfoBuilder.getInstanceName());

            // The body includes inst_name, which is added just above.
            CommandRequest initialRequest = new CommandRequest((short) 1, (byte) 1, sessionInfo.toBytes());
            requestSender.enque(AgentSendPriority.ESSENTIAL_LOW, initialRequest, 60000, new CommandResponseReceiveHandler() {
                @Override
                public void handle(CommandResponse response) {
                    // The first value in the response body is decoded as the reply map.
                    TMAP responseMap = (TMAP) TypeUtil.next(response.nullableBody, 0);
                    if (StrictMap.getString(responseMap, "result").equals("SUCCESS")) {

                        short serverAssignedInstanceId = StrictMap.getShort(responseMap, "assignedInstanceId");

                        // The session keeps the domain id captured at connect time but the
                        // instance id the server assigned.
                        Session session = new Session(domainId, serverAssignedInstanceId, connection, requestSender, getKeepAliveTimeout(responseMap));
                        // The session is published before the instance ids are updated and before
                        // the setup task is queued.
                        currentSession.set(session);

                        Logger.info("I013", appendServerVersion(responseMap, "Data server session is created. connection=" + connection.getConnectionInfo()));
                        setInstanceIds(instanceId, serverAssignedInstanceId);
                        runAsyncAgentSetup();
                    } else {
                        String reason = StrictMap.getString(responseMap, "reason");
                        String closeReason = appendServerVersion(responseMap, "Cannot create data server session. Rejected by data server. reason=" + reason);
                        Logger.info("I013", closeReason);
                        // Even a rejection can carry an assigned instance id, and in that case it
                        // is still applied after the close request.
                        connection.requestToClose(closeReason);
                        if (responseMap.containsKey("assignedInstanceId")) {
                            setInstanceIds(instanceId, StrictMap.getShort(responseMap, "assignedInstanceId"));
                        }
                    }
                }
            }, createSessionFailHandler(connection), createCommandFailHandler(connection));

            // The handler for requests the server sends on this connection once it is open.
            return new CommandRequestReceiveHandler() {
                @Override
                public void handle(CommandRequest request, int id, CommandResponseSendTarget responseSender, CommandFailureSendTarget failureSender) {
                    processRequestAsync(request, responseSender, failureSender);
                }
            };
        }
    };

    private SessionManager() {}

    /**
     * Returns 0 when the reply has no keepAliveTimeout; the timeout provider treats 0 as its 10000
     * ms default.
     */
    private static long getKeepAliveTimeout(TMAP responseMap) {
        if (responseMap.containsKey("keepAliveTimeout")) {
            return StrictMap.getLong(responseMap, "keepAliveTimeout");
        } else {
            return 0;
        }
    }

    /**
     * An absent key and an empty string both give "Unknown"; for example, reason "x" becomes "x,
     * serverVersion=Unknown".
     */
    private static String appendServerVersion(TMAP responseMap, String reason) {
        String dataServerVersion;
        if (responseMap.containsKey("dataServerVersionOrEmpty")) {
            String dataServerVersionOrEmpty = StrictMap.getString(responseMap, "dataServerVersionOrEmpty");
            if (dataServerVersionOrEmpty.length() > 0) {
                dataServerVersion = dataServerVersionOrEmpty;
            } else {
                dataServerVersion = "Unknown";
            }
        } else {
            dataServerVersion = "Unknown";
        }
        return reason + ", serverVersion=" + dataServerVersion;
    }

    private static void scheduleKeepAliveCheck() {
        ThreadPools.fastNetworkScheduler.scheduleRepeatedlyWithTimeBreak(1000, 1000, ThreadPools.fastTimerExecutor, new Runnable() {
            @Override
            public void run() {
                Session session = (Session) currentSession.get();
                if (null == session) return;

                if (!session.connection.isConnected()) {
                    Logger.info("I013", "Data server session is expired. reason=" + session.connection.getCloseReasonOrNull());
                    // compareAndSet clears only this exact session, so one stored meanwhile is not
                    // lost. The checks below still run on the cleared session.
                    currentSession.compareAndSet(session, null);
                }

                // For example, a session (1,5) when the config now says (1,6) is closed with the
                // message "(1,5)->(1,6)".
                if (session.domainId != InstanceConfig.getDomainId() || session.instanceId != InstanceConfig.getInstanceId()) {
                    session.connection.requestToClose(String.format("Domain id or Instance id is changed (%d,%d)->(%d,%d)", session.domainId, session.instanceId, InstanceConfig.getDomainId(),
                            InstanceConfig.getInstanceId()));
                }

                // Closes only a connection that is still open, whenever the enable check turns
                // false.
                if (session.connection.isConnected() && !StrictAssociateBaseConfigValueValidation.enable()) {
                    session.connection.requestToClose(String.format("Agent enable option set to false (%d,%d)", session.domainId, session.instanceId));
                }
            }
        });
    }

    private static void runAsyncAgentSetup() {
        // The wrapper keeps a runtime exception from the reset out of the executor and logs it at
        // debug level.
        ThreadPools.sequentialIOExecutor.execute(SafeRunnable.wrapSafely(new Runnable() {
            @Override
            public void run() {
                TextHashResetRequestHandler.resetTextHash();
            }
        }));
    }

    private static void setInstanceIds(short domainId, short instanceId) {
        InstanceConfig.updateInstanceId(domainId, instanceId);
    }

    /**
     * Exactly one reply is queued per request: the response body on success, not-available-key for
     * an unknown command, or internal-error for any other runtime exception.
     */
    private static void processRequestAsync(final CommandRequest request, final CommandResponseSendTarget responseTarget, final CommandFailureSendTarget failureTarget) {
        ThreadPools.sequentialIOExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] responseBody = CommandDispatcherRegistry.getInstance().process(request);

                    responseTarget.enque(new CommandResponse(responseBody));
                } catch (NotAvailableCommandException e) {
                    failureTarget.enqueNotAvailableKey();
                } catch (RuntimeException e) {
                    Logger.debug("I013", e);
                    failureTarget.enqueInternalError();
                }
            }
        });
    }

    /**
     * On a timeout the connection is closed; a close before the reply is ignored.
     */
    private static RequestFailHandler createSessionFailHandler(final ConnectionHandle connection) {
        return new RequestFailHandler() {
            @Override
            public void handleTimeOut() {
                connection.requestToClose("Session creation request is time out");
            }

            @Override
            public void handleClosed() {
                // do nothing
            }
        };
    }

    /**
     * If the server rejects the session command itself, either as unsupported or as an internal
     * error, the connection is closed with a matching reason.
     */
    private static CommandFailureReceiveHandler createCommandFailHandler(final ConnectionHandle connection) {
        return new CommandFailureReceiveHandler() {
            @Override
            public void handleNotAvailableKey() {
                connection.requestToClose("Agent session creation command is not supported on server");
            }

            @Override
            public void handleInternalError() {
                connection.requestToClose("Agent's internal error");
            }
        };
    }
}
