/*
 * Tests deploy tracing. changedChecker compares a file's length and modification time with the
 * cache file named by deploy_trace_cache_file, which cacheUpdater writes. BaseFileTracer.traceFile
 * sends a deploy event for a directory. The second test installs, through AgentDataSenderKeeper,
 * an IAgentDataSender that counts raw data whose fourth byte is 9, and removes it afterwards.
 */
package aries.control.appserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aries.base.AgentDataSenderKeeper;
import aries.base.AgentSendPriority;
import aries.base.IAgentDataSender;
import aries.base.config.ConfigCache;
import aries.control.util.FileCallback;
import aries.lang.record.DeployEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class FileChangeCheckersTest {

    @Test
    public void warCountsAsChangedWhenLengthOrTimeDiffersFromTheCache() throws Exception {
        File cache = File.createTempFile("deploy", ".cache");
        // Only a unique path is wanted; deleting the file means no cache exists yet, so any file
        // first counts as changed.
        cache.delete();
        ConfigCache.put("deploy_trace_cache_file", cache.getAbsolutePath());
        File war = File.createTempFile("app", ".war");
        // A fixed time lets the next step differ by time alone while the length stays 0.
        war.setLastModified(1500000000000L);

        assertTrue("never traced", FileChangeCheckers.changedChecker.accept(war));
        // Records the current length and time, after which the unchanged file no longer counts as
        // changed.
        DeployCacheCallbacks.cacheUpdater.handle(war);
        assertFalse("as cached", FileChangeCheckers.changedChecker.accept(war));

        war.setLastModified(1600000000000L); // same length, new time
        assertTrue("time only", FileChangeCheckers.changedChecker.accept(war));
        // Caches the new time so the next check isolates a change of length.
        DeployCacheCallbacks.cacheUpdater.handle(war);

        FileOutputStream out = new FileOutputStream(war);
        out.write(1);
        out.close();
        // Writing moves the modification time, so it is set back to the cached value and only the
        // length, now 1 byte, differs.
        war.setLastModified(1600000000000L); // new length, same time
        assertTrue("length only", FileChangeCheckers.changedChecker.accept(war));

        war.delete();
        cache.delete();
    }

    /** an exploded application (a directory, no zip) still sends its deploy event (raw data 9) */
    @Test
    public void directoryDeployStillSendsItsEvent() throws Exception {
        final int[] events = new int[1];
        AgentDataSenderKeeper.set(new IAgentDataSender() {
            public boolean enqueueSendingRecordAndGetResult(AgentSendPriority p, byte[] record) {
                return true;
            }
            public boolean enqueueSendingRawDataAndGetResult(AgentSendPriority p, byte[] data) {
                // Byte 3 holds the data id; each raw send with 9 there is counted.
                if (data[3] == 9)
                    events[0]++;
                return true;
            }
            public void sendRawData(AgentSendPriority p, byte[] data) {
            }
        });
        // createTempFile reserves a unique name; deleting it and creating a directory in its place
        // gives an application with no zip.
        File dir = File.createTempFile("app", "");
        dir.delete();
        dir.mkdir();
        // The callback does nothing; only traceFile's result and the count of sent events are
        // checked.
        assertTrue(new BaseFileTracer().traceFile(new DeployEvent(1L, 0L), dir, new FileCallback() {
            public void handle(File file) {
            }
        }));
        AgentDataSenderKeeper.set(null);
        dir.delete();
        assertEquals(1, events[0]);
    }
}
