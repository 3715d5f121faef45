/*
 * Tests the send queue made by SendQueues.queueManagerFactory on one connection. It fills the
 * queue past a byte limit with losable data, adds more losable data and then essential data, and
 * drains the queue to see which parts come out and in what order. A fake ConnectionHandle keeps
 * its close reason in a one-slot array, so the test can also check that the overflow did not close
 * the connection.
 */
package aries.control.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import aries.base.AgentSendPriority;
import aries.nio.ConnectionHandle;
import aries.nio.ConnectionInfo;
import aries.nio.SendQueueManager;
import aries.util.ByteArrayVisitor;
import aries.util.ImmutableByteArray;

import org.junit.Test;

/**
 * The send queue limits count bytes, and essential data goes out first.
 */
public class SendQueuesTest {
    /**
     * Single-slot array so the anonymous handle can write it; null means the connection is still
     * open.
     */
    private final String[] closeReason = new String[1];
    private final ConnectionHandle connection = new ConnectionHandle() {
        public ConnectionInfo getConnectionInfo() {
            return null;
        }

        public void requestToClose(String reason) {
            closeReason[0] = reason;
        }

        public boolean isConnected() {
            // Connected state is derived from the close reason: open until requestToClose stores
            // one.
            return closeReason[0] == null;
        }

        public String getCloseReasonOrNull() {
            return closeReason[0];
        }
    };

    /**
     * Zero-filled array of the given length with no backing storage; only its length matters here,
     * since the limits count bytes.
     */
    private static ImmutableByteArray bytes(final int length) {
        return new ImmutableByteArray() {
            public byte get(int index) {
                return 0;
            }

            public int length() {
                return length;
            }

            public void iterate(int start, int end, ByteArrayVisitor visitor) {
                for (int i = start; i < end; i++) visitor.visit((byte) 0);
            }
        };
    }

    @Test
    public void losableDataOverTheByteLimitIsDroppedAndEssentialOvertakes() {
        SendQueueManager queue = SendQueues.queueManagerFactory.create();
        // 65 parts of 8192 bytes: 532,480 bytes, over LOSABLE_HIGH's 524,288
        ImmutableByteArray[] parts = new ImmutableByteArray[65];
        for (int i = 0; i < parts.length; i++) parts[i] = bytes(8192);
        // The first batch is taken whole even though it ends over the limit; all 65 of its parts
        // are extracted below.
        queue.takeNewData(AgentSendPriority.LOSABLE_HIGH, 1, parts, connection);
        // The queue already holds 532,480 losable bytes, so this 10-byte batch is expected to be
        // dropped: sequence 2 is never extracted.
        queue.takeNewData(AgentSendPriority.LOSABLE_HIGH, 2, new ImmutableByteArray[] { bytes(10) }, connection);
        queue.takeNewData(AgentSendPriority.ESSENTIAL_HIGH, 3, new ImmutableByteArray[] { bytes(10) }, connection);
        // Essential sequence 3 comes out first although it was added last.
        assertEquals(3, queue.extractPendingPart().sequence);
        for (int i = 0; i < 65; i++) assertEquals(1, queue.extractPendingPart().sequence);
        assertFalse(queue.hasPending());
        assertNull(queue.extractPendingPart());
        // Dropping losable data must not request a close.
        assertNull(closeReason[0]);
    }
}
