/*
 * Runs the agent's connection loop to the data server. It first polls once a second until the
 * controller's config state is valid and the instance config is ready, then schedules the echo
 * report. After that it repeatedly opens a client connection to the configured address, using
 * SessionManager.protocol wrapped with the shared send queues and session timeout provider. A
 * connection ends when it closes, fails, or when the configured address or port changes; the loop
 * then waits 4000 ms and tries again. An interrupt ends the loop and restores the interrupt flag.
 */
package aries.control.config2;

import aries.base.AgentSendPriority;
import aries.base.StrictAssociateBaseConfigValueValidation;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.ConfigController;
import aries.control.ThreadPools;
import aries.nio.ByteStreamClient;
import aries.nio.ByteStreamProtocol;
import aries.nio.ConnectFailException;
import aries.nio.StopperV3;
import aries.nio.j5.CommonProtocol;
import aries.util.ElapsedTimeCalculator;
import aries.util.RUNCTR;

import java.net.InetSocketAddress;

public class DataServerConnector implements Runnable {

    /**
     * A single timer shared by every connection this class opens.
     */
    private static final ElapsedTimeCalculator sendTimer = new ElapsedTimeCalculator(ThreadPools.fastNetworkScheduler, ThreadPools.fastTimerExecutor);

    @Override
    public void run() {
        // Built once, before any connection, so every reconnect reuses the same wrapped protocol
        // and queue factory; ESSENTIAL_LOW is the priority handed to the wrapper.
        ByteStreamProtocol protocol = CommonProtocol.wrap(SessionManager.protocol,
            SendQueues.queueManagerFactory, SessionManager.sessionTimeoutProvider, ThreadPools.fastNetworkScheduler, ThreadPools.fastTimerExecutor,
            AgentSendPriority.ESSENTIAL_LOW, sendTimer);

        try {
            while (true) {
                // isEnabledAfterRefresh runs first on every pass, so the config cache is marked
                // modified each second until both checks succeed.
                if (isEnabledAfterRefresh() && InstanceConfig.isReady()) break;
                RUNCTR.sleep(1000);
            }
            
            Logger.info("I013", "Agent network thread warming up...");
            
            NetworkEchoReporter.scheduleEchoReport();

            while (true) {
                // When this check is false, no connection is tried, but the loop still sleeps 4000
                // ms before checking again.
                if (StrictAssociateBaseConfigValueValidation.enable()) {
                    String message;
                    try {
                        // The address and port are captured before connecting. The stopper
                        // compares them with the current config, so changing the port, for example
                        // from 5000 to 5001, makes isRequested true and ends this connection.
                        final String serverAddress = InstanceConfig.getServerAddress();
                        final int serverPort = InstanceConfig.getServerPort();

                        ByteStreamClient.run(ThreadPools.networkIOExecutor, new InetSocketAddress(serverAddress, serverPort), 8000, protocol, new StopperV3() {
                            @Override
                            public boolean isRequested() {
                                return isAddressChanged();
                            }

                            private boolean isAddressChanged() {
                                return !serverAddress.equals(InstanceConfig.getServerAddress()) || serverPort != InstanceConfig.getServerPort();
                            }
                        });

                        // Reached only when run returns normally.
                        message = "Data server connection is closed";

                    } catch (ConnectFailException e) {
                        message = "Cannot connect to data server(" + e.toString() + ")";
                    } catch (SecurityException e) {
                        message = "Security exception. " + e.toString();
                    }

                    Logger.info("I013", message + ", retry after " + 4000L + "ms");
                }

                // The sleep sits outside the enable check, so both branches wait; an interrupt
                // during it leaves the whole method.
                Thread.sleep(4000L);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            // Any other runtime exception is logged and ends the method, with no further retries.
            Logger.info("I013", e);
        }
    }

    private boolean isEnabledAfterRefresh() {
        // Marks the config cache modified before reading the controller's state.
        ConfigCache.setModified(true);
        return ConfigController.getInstance().isStateValid();
    }
}
