/*
 * Sends agent data to the server as command requests over the current session. The two enqueue
 * methods queue a request and return at once, while sendRawData waits for a reply through
 * BlockingRequestUtil. Every path reads the session from SessionManager.currentSession and sends
 * nothing when there is none.
 */
package aries.control.sender;

import aries.base.AgentSendPriority;
import aries.base.IAgentDataSender;
import aries.base.log.Logger;
import aries.control.config2.Session;
import aries.control.config2.SessionManager;
import aries.logger.CommonLogger;
import aries.net.CommandRequest;
import aries.net.CommandResponse;
import aries.nio.BlockingRequestUtil;
import aries.nio.CommandFailureReceiveHandler;
import aries.nio.CommandResponseReceiveHandler;
import aries.nio.RequestFailHandler;

public class AgentDataSender implements IAgentDataSender {
    /**
     * Created on the first call to the synchronized getInstance.
     */
    private static AgentDataSender instance = null;
    public static synchronized AgentDataSender getInstance() {
        if (instance == null) {
            instance = new AgentDataSender();
        }
        return instance;
    }

    /**
     * Returns true once the request is queued, not when the server accepts it; false means there
     * was no current session.
     */
    public boolean enqueueSendingRecordAndGetResult(AgentSendPriority priority, byte[] data) {
        return sendCommand(priority, (byte) 1, data);
    }
    
    public boolean enqueueSendingRawDataAndGetResult(AgentSendPriority priority, byte[] data) {
        return sendCommand(priority, (byte) 2, data);
    }
    
    // command 722 carries agent data; type 1 marks a record, type 2 raw data
    private static boolean sendCommand(AgentSendPriority priority, byte type, byte[] data) {
        // Without a session nothing is queued and false is returned.
        final Session session = (Session) SessionManager.currentSession.get(); 
        if (session == null) {
            return false;
        }
        final CommandRequest request = new CommandRequest(
                (short) 722,
                type,
                data);
        
        // Replies, timeouts and closed connections are all ignored, so the caller never learns the
        // outcome.
        session.requestTarget.enque(priority,
                request,
                0,
                new CommandResponseReceiveHandler() {
                    
                    @Override
                    public void handle(CommandResponse response) {
                    }
                }, new RequestFailHandler() {
                    
                    @Override
                    public void handleTimeOut() {
                    }
                    
                    @Override
                    public void handleClosed() {
                    }
                }, new CommandFailureReceiveHandler() {
                    
                    @Override
                    public void handleNotAvailableKey() {
                        // An unknown-command reply closes the session's connection, naming the
                        // request in the reason.
                        session.connection.requestToClose("Not Available Command: "  + request.toString());
                    }
                    
                    @Override
                    public void handleInternalError() {
                        Logger.debug("I013", "Data server internal error. See data server's log");
                    }

                    @Override
                    public void handleInvalidSessionStatus() {
                        Logger.debug("I013", "Invalid session status.");
                    }
                });
        return true;
    }

    /**
     * Blocking variant for raw data: sends type 2 with 10000 as the wait argument, and the
     * response itself is discarded.
     */
    public void sendRawData(AgentSendPriority priority, byte[] data) {
        try {
            final Session session = (Session) SessionManager.currentSession.get();
            // No session means the data is dropped without a warning.
            if (session != null) {
                BlockingRequestUtil.receiveResponse(
                        new CommandRequest(
                                (short) 722,
                                (byte) 2,
                                data), 
                                10000,
                                session.requestTarget,
                                priority);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code higher up still sees the interruption, then logs
            // a warning.
            Thread.currentThread().interrupt();
            CommonLogger.warn("Cannot send data. reason=" + e);
        } catch (Exception e) {
            // Any other failure is only logged, and the data is not retried.
            CommonLogger.warn("Cannot send data. reason=" + e);
        }
    }
    
}
