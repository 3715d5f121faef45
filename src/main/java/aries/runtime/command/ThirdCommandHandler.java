/*
 * Dispatches command key 160 on the second key to four helpers held in fields, so the same
 * instances serve every request to this handler: file, socket and collection snapshots and a class
 * bytes loader. Most cases hand the raw body to a helper, which builds the reply. One case builds
 * its own table from the method sampling registry. Unknown second keys raise
 * NotAvailableCommandException.
 */
package aries.runtime.command;

import aries.base.IRequestHandler;
import aries.control.trace.snapshot.ClassBytesLoader;
import aries.control.trace.snapshot.CollectionTraceSnapshot;
import aries.control.trace.snapshot.FileTraceSnapshot;
import aries.control.trace.snapshot.SocketTraceSnapshot;
import aries.lang.LONG;
import aries.lang.STRING;
import aries.lang.TABLE;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;
import aries.runtime.recorder.sampling.MethodSamplingRegistry;
import aries.runtime.recorder.sampling.SamplingStatistic;
import aries.util.Pair;

import java.util.Iterator;

/**
 * 160 AgentNowStat: the traced files, sockets and collections (with their stack flags and
 * collection trace settings), a class's bytes and the method sampling statistics.
 */
public class ThirdCommandHandler implements IRequestHandler {
    private final FileTraceSnapshot files = new FileTraceSnapshot();
    private final SocketTraceSnapshot sockets = new SocketTraceSnapshot();
    private final CollectionTraceSnapshot collections = new CollectionTraceSnapshot();
    private final ClassBytesLoader classes = new ClassBytesLoader();

    public short getKey() {
        return 160;
    }

    public byte[] process(CommandRequest request) throws NotAvailableCommandException {
        switch (request.level2Key) {
            // Every case here passes the body as is, except 0x14, 0x17, 0x19, 0x21 and 0x22, which
            // take no input.
            case 0x0A: return files.getFileTraces(request.body);
            case 0x14: return sockets.getSocketTraces();
            case 0x15: return sockets.getSocketTrace(request.body);
            case 0x16: return sockets.enableStacksForKeys(request.body);
            case 0x17: return sockets.disableAllStacks();
            case 0x19: return sockets.enableAllStacks();
            case 0x1E: return collections.getCollectionTraces(request.body);
            case 0x1F: return collections.getCollectionTrace(request.body);
            case 0x20: return collections.enableStacksForKeys(request.body);
            case 0x21: return collections.enableAllStacks();
            case 0x22: return collections.disableAllStacks();
            case 0x23: return collections.updateTraceConfig(request.body);
            case 0x24: return collections.applyTraceConfig(request.body);
            case 0x46: return classes.loadClassBytes(request.body);
            case 0x5A: return getMethodSamplingStatistics();
            default: throw new NotAvailableCommandException();
        }
    }

    /**
     * Builds one table row per registry entry. Each entry is a pair whose first element is a
     * (class name, method name) pair and whose second is a SamplingStatistic; time and count
     * become LONG columns. An empty registry gives a table with the four column names and no rows.
     */
    private byte[] getMethodSamplingStatistics() {
        TABLE table = new TABLE(new String[] { "className", "methodName", "time", "count" });
        for (Iterator iter = MethodSamplingRegistry.snapshot().iterator(); iter.hasNext();) {
            Pair entry = (Pair) iter.next();
            Pair method = (Pair) entry.getFirst();
            SamplingStatistic statistic = (SamplingStatistic) entry.getSecond();
            int row = table.addRow();
            table.set(row, 0, new STRING((String) method.getFirst()));
            table.set(row, 1, new STRING((String) method.getSecond()));
            table.set(row, 2, new LONG(statistic.time));
            table.set(row, 3, new LONG(statistic.count));
        }
        return table.toBytes();
    }
}
