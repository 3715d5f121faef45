/*
 * Starts a DataServerStandIn on port 0 and runs the agent client in its own thread, connecting
 * over loopback through CommonProtocol.wrap. The wrapped protocol records the ConnectionHandle and
 * then hands off to SessionManager.protocol. The server prints what it receives into an in-memory
 * stream, and awaitPrinted polls that text so checks wait on server output. Tests cover session
 * creation and expiry, rejection with a reason, decoding of records and raw data, and command
 * replies through RuntimeRequestDispatcher. tearDown stops the server, waits for the client thread
 * and clears SessionManager.currentSession so each test starts without a session.
 */
package aries.control.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import aries.base.AgentSendPriority;
import aries.base.RuntimeRequestDispatcher;
import aries.base.config.ConfigCache;
import aries.config.AgentConfigDef;
import aries.config.AgentConfigIgnoreDef;
import aries.config.AgentConfigValueDef;
import aries.control.ThreadPools;
import aries.control.jni.JvmTiJni;
import aries.control.sender.AgentDataSender;
import aries.lang.record.TextRecord;
import aries.nio.ByteStreamClient;
import aries.nio.CommandProtocol;
import aries.nio.CommandRequestReceiveHandler;
import aries.nio.CommandRequestSendTarget;
import aries.nio.ConnectionHandle;
import aries.nio.Stopper;
import aries.nio.j5.CommonProtocol;
import aries.runtime.command.CommandDispatcher;
import aries.util.ElapsedTimeCalculator;
import aries.util.SimpleProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;

import dataserver.DataServerStandIn;

/**
 * The agent's session, data and command paths over loopback against the data server stand-in,
 * through SessionManager's protocol as DataServerConnector wraps it.
 */
public class DataServerSessionTest {
    /**
     * Autoflushed target of the server's PrintStream; read as one whole string on each poll.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private DataServerStandIn standIn;
    /**
     * Set by the recording protocol when the connection opens; the rejection test reads its close
     * reason.
     */
    private final ConnectionHandle[] connection = new ConnectionHandle[1];
    /**
     * Holds the client thread so tearDown and the tests can join it.
     */
    private final Thread[] client = new Thread[1];

    private void connect(String rejectReasonOrNull) throws Exception {
        // the agent's ids, loaded into the config cache as the control module loads its dot-config
        SimpleProperties ids = new SimpleProperties();
        ids.put("domain_id", "1000");
        ids.put("inst_id", "11");
        ConfigCache.loadCacheForDotConfig(ids, AgentConfigDef.names, AgentConfigIgnoreDef.names, AgentConfigValueDef.names, false, false);
        // Port 0 lets the server take a free port, read back later with getPort; a non-null reason
        // makes it reject the session with that text.
        standIn = new DataServerStandIn(0, rejectReasonOrNull, new PrintStream(printed, true));
        standIn.start();
        final CommandProtocol recording = new CommandProtocol() {
            public CommandRequestReceiveHandler handleNewConnectionAndGetRequestHandler(ConnectionHandle c, CommandRequestSendTarget sender) {
                connection[0] = c;
                return SessionManager.protocol.handleNewConnectionAndGetRequestHandler(c, sender);
            }
        };
        client[0] = new Thread() {
            public void run() {
                try {
                    // Blocks until the connection ends, so it runs in its own thread; any
                    // exception just ends the thread, and the tests judge the outcome from the
                    // server output and session state.
                    ByteStreamClient.run(ThreadPools.networkIOExecutor, new InetSocketAddress("127.0.0.1", standIn.getPort()), 8000,
                            CommonProtocol.wrap(recording, SendQueues.queueManagerFactory, SessionManager.sessionTimeoutProvider, ThreadPools.fastNetworkScheduler,
                                    ThreadPools.fastTimerExecutor, AgentSendPriority.ESSENTIAL_LOW, new ElapsedTimeCalculator(ThreadPools.fastNetworkScheduler, ThreadPools.fastTimerExecutor)),
                            new Stopper());
                } catch (Exception e) {
                }
            }
        };
        client[0].start();
    }

    private void awaitPrinted(String text) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about 10 s, before the final assert reports the missing
        // text along with everything printed.
        for (int i = 0; i < 100 && !printed().contains(text); i++) {
            Thread.sleep(100);
        }
        assertTrue("stand-in did not print: " + text + "\n" + printed(), printed().contains(text));
    }

    private String printed() {
        return printed.toString();
    }

    @After
    public void tearDown() throws Exception {
        standIn.stop();
        // Waits up to 10 s for the client run to return once the server is stopped.
        client[0].join(10000);
        // SessionManager keeps the session statically, so clearing it keeps one test's session
        // from carrying into the next.
        SessionManager.currentSession.set(null);
    }

    @Test
    public void sessionIsCreatedAndEndsWithTheConnection() throws Exception {
        connect(null);
        awaitPrinted("session created");
        // Gives the agent side time to store its session after the server reports it.
        Thread.sleep(500);
        Session session = (Session) SessionManager.currentSession.get();
        assertNotNull(session);
        standIn.stop();
        client[0].join(10000);
        // Stopping the server closes the agent's connection.
        assertFalse(session.connection.isConnected());
        // SessionManager's 1 s check lets the closed session expire
        Thread.sleep(1500);
        // The 1.5 s wait covers one such check with some margin.
        assertNull(SessionManager.currentSession.get());
    }

    @Test
    public void rejectedSessionClosesWithTheReason() throws Exception {
        connect("no licence for the test");
        // No awaitPrinted here: the rejected session closes the connection, so the client thread
        // ends on its own.
        client[0].join(10000);
        // The close reason carries the server's text after a fixed prefix; it is also the assert
        // message, so a failure shows it.
        assertTrue(connection[0].getCloseReasonOrNull(), connection[0].getCloseReasonOrNull().contains("Rejected by data server. reason=no licence for the test"));
        assertNull(SessionManager.currentSession.get());
    }

    @Test
    public void recordsAndRawDataArriveDecoded() throws Exception {
        connect(null);
        awaitPrinted("session created");
        Thread.sleep(500);
        TextRecord text = TextRecord.create((byte) 4, "/test/service");
        // true means the record was queued; the server is expected to decode it and print its
        // text.
        assertTrue(AgentDataSender.getInstance().enqueueSendingRecordAndGetResult(AgentSendPriority.ESSENTIAL_LOW, text.toBytes()));
        awaitPrinted("/test/service");
        // data id 12, then one item of two bytes
        AgentDataSender.getInstance().sendRawData(AgentSendPriority.ESSENTIAL_HIGH, new byte[] { 0, 0, 0, 12, 1, 2, 0x12, 0x34 });
        // The two data bytes 0x12 and 0x34 print as hex 1234.
        awaitPrinted("raw dataId=12 items=1 [0] 1234");
    }

    @Test
    public void commandsAreAnsweredByTheAgent() throws Exception {
        // Commands reach the agent only through the dispatcher set here; it is reset to null near
        // the end to check the unavailable reply.
        RuntimeRequestDispatcher.set(CommandDispatcher.getInstance());
        connect(null);
        awaitPrinted("session created");
        // The request 0x69 comes back under its decimal form, 105.
        assertTrue(standIn.sendLine("120 0x69").startsWith("120/105: reply "));
        // A command id with no handler gets "not available".
        assertEquals("999/1: not available", standIn.sendLine("999 1"));
        assertEquals("633/10: reply null body", standIn.sendLine("633 10"));
        // reading a dump file needs no native call: as with the heap module loaded, only files in dump_dir are read
        File base = File.createTempFile("dumps", "");
        base.delete();
        File dumps = new File(base, "dump");
        dumps.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dumps, "heap.txt"));
        out.write("heap".getBytes());
        out.close();
        out = new FileOutputStream(new File(base, "outside.txt"));
        out.write("outside".getBytes());
        out.close();
        // Points dump_dir at the new dump directory, so heap.txt resolves inside it while
        // outside.txt sits one level up.
        ConfigCache.put("dump_dir", dumps.getPath());
        // The dump-file command is expected to answer only while INIT_OK is set; it is turned off
        // again right after the two requests.
        JvmTiJni.INIT_OK = true;
        String inside = standIn.sendLine("633 50 dumpFileName=heap.txt");
        String outside = standIn.sendLine("633 50 dumpFileName=" + new File(base, "outside.txt").getPath());
        JvmTiJni.INIT_OK = false;
        assertEquals("633/50: reply \"heap\" (LONG_STRING)", inside);
        // An absolute path outside dump_dir is refused, so the reply is false instead of the
        // file's content.
        assertEquals("633/50: reply false (BOOL)", outside);
        assertTrue(standIn.sendLine("632 0x0A").startsWith("632/10: reply "));
        RuntimeRequestDispatcher.set(null);
        // With the dispatcher removed, the same command that was answered before now gets "not
        // available".
        assertEquals("632/10: not available", standIn.sendLine("632 0x0A"));
    }
}
