/*
 * Supplies the send-queue managers used by the network protocol. Incoming data is sorted by
 * AgentSendPriority into four queues, and each queue has its own size cap. When an essential queue
 * is full, the connection is asked to close; when a losable queue is full, the data is dropped,
 * its bytes are added to NetworkEchoReporter.pendingBytes, and a warning is logged at most once
 * per second. Parts are drained in strict priority order: essential high, essential low, losable
 * high, then losable low. Queue access is synchronized on the manager.
 */
package aries.control.config2;

import aries.base.AgentSendPriority;
import aries.base.log.Logger;
import aries.logger.CommonLogger;
import aries.nio.ConnectionHandle;
import aries.nio.FlattenImmutableByteArray;
import aries.nio.SendQueueManager;
import aries.nio.SendQueueManagerFactory;
import aries.nio.SequenceAndPart;
import aries.util.ImmutableByteArray;

public class SendQueues {

    /**
     * Read once when the class loads; any casing of "true" turns on the once-per-second queue size
     * log.
     */
    public static final boolean echoSendQueueStatus = Boolean.parseBoolean(getPropertyOrDefault("jennifer.echo.send.queue.status", "false"));
    
    /**
     * Returns the system property when it is set and logs a warning naming it; otherwise returns
     * the default without logging.
     */
    public static String getPropertyOrDefault(String name, String defaultValue) {
        String value = System.getProperty(name);
        if (null == value) return defaultValue;
        CommonLogger.warn("Unofficial option is applied. name=" + name + ", default=" + defaultValue + ", value=" + value);
        return value;
    }

    /**
     * Each create call returns an independent manager with its own four queues and log timestamps.
     */
    public static final SendQueueManagerFactory queueManagerFactory = new SendQueueManagerFactory() {
        @Override
        public SendQueueManager create() {
            return new SendQueueManager() {
                PartQueue essentialHighQueue = new PartQueue();
                PartQueue essentialLowQueue = new PartQueue();
                PartQueue losableHighQueue = new PartQueue();
                PartQueue losableLowQueue = new PartQueue();

                // Starting at -1 makes the first time check pass immediately, since -1 + 1000 is
                // less than any current time in milliseconds.
                long lastStatusLogTime = -1;
                long lastWarningLogTime = -1;
                
                // A priority other than the four handled here enqueues nothing, although the
                // status log may still run.
                public synchronized void enqueueByPriority(AgentSendPriority priority, int sequence, ImmutableByteArray[] data, ConnectionHandle connection) {
                    if (priority == AgentSendPriority.LOSABLE_LOW) {
                        enqueueOrWarn(sequence, data, losableLowQueue, 1048576);
                    } else if (priority == AgentSendPriority.LOSABLE_HIGH) {
                        enqueueOrWarn(sequence, data, losableHighQueue, 524288);
                    } else if (priority == AgentSendPriority.ESSENTIAL_HIGH) {
                        enqueueOrClose(sequence, data, essentialHighQueue, connection, 1048576);
                    } else if (priority == AgentSendPriority.ESSENTIAL_LOW) {
                        enqueueOrClose(sequence, data, essentialLowQueue, connection, 10485760);
                    }
                    
                    if (echoSendQueueStatus) {
                        long now = System.currentTimeMillis();
                        if (lastStatusLogTime + 1000 < now) {
                            Logger.info(String.format("queue: %,d %,d %,d %,d", essentialHighQueue.size(), essentialLowQueue.size(), losableHighQueue.size(), losableLowQueue.size()));
                            lastStatusLogTime = now;
                        }
                    }
                }

                // The comparison is strict: with a cap of 1048576, a size of 1048575 still accepts
                // the data, but 1048576 asks the connection to close and drops the data. A single
                // call adds every element, so the size can pass the cap.
                private void enqueueOrClose(int sequence, ImmutableByteArray[] data, PartQueue queue, ConnectionHandle connection, int maxSize) {
                    if (queue.size() < maxSize) {
                        enqueueAll(sequence, data, queue);
                    } else {
                        connection.requestToClose(String.format("Critical queue size reached (%,d)", maxSize));
                    }
                }

                private void enqueueOrWarn(int sequence, ImmutableByteArray[] data, PartQueue queue, int maxSize) {
                    // Uses <=, so a losable queue still accepts data when its size equals the cap
                    // and rejects it only once the size is above the cap.
                    if (queue.size() <= maxSize) {
                        enqueueAll(sequence, data, queue);
                    } else {
                        for (ImmutableByteArray bytes : data) {
                            // Dropped bytes are counted every time, even when the warning below is
                            // suppressed.
                            NetworkEchoReporter.pendingBytes += bytes.length();
                        }
                        
                        long now = System.currentTimeMillis();
                        if (lastWarningLogTime + 1000 < now) {
                            Logger.info(String.format("Warning queue size reached (%,d). Some transaction relevant data is not being sent.", maxSize));
                            lastWarningLogTime = now;
                        }
                    }
                }

                // Each element becomes its own part with the same sequence number, so one call
                // adds data.length entries and counts their bytes as enqueued.
                private void enqueueAll(int sequence, ImmutableByteArray[] data, PartQueue queue) {
                    for (ImmutableByteArray bytes : data) {
                        NetworkEchoReporter.enqueuedBytes += bytes.length();
                        
                        queue.add(new SequenceAndPart(sequence, FlattenImmutableByteArray.create(bytes)));
                    }
                }

                @Override
                public synchronized boolean hasPending() {
                    return !essentialHighQueue.isEmpty() || !essentialLowQueue.isEmpty() || !losableHighQueue.isEmpty() || !losableLowQueue.isEmpty();
                }

                @Override
                public synchronized SequenceAndPart extractPendingPart() {
                    if (!essentialHighQueue.isEmpty()) return essentialHighQueue.poll();
                    if (!essentialLowQueue.isEmpty()) return essentialLowQueue.poll();
                    if (!losableHighQueue.isEmpty()) return losableHighQueue.poll();
                    return losableLowQueue.poll();
                }

                @Override
                public void takeNewData(Object priority, int sequence, ImmutableByteArray[] data, ConnectionHandle connection) {
                    enqueueByPriority((AgentSendPriority) priority, sequence, data, connection);
                }
            };
        }
    };
}
