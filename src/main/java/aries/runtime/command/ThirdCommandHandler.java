package aries.runtime.command;

import aries.base.IRequestHandler;
import aries.control.trace.snapshot.ClassBytesLoader;
import aries.control.trace.snapshot.CollectionTraceSnapshot;
import aries.control.trace.snapshot.FileTraceSnapshot;
import aries.control.trace.snapshot.SocketTraceSnapshot;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;

/**
 * 160 AgentNowStat: the traced files, sockets and collections (with their stack flags and
 * collection trace settings) and a class's bytes.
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
            default: throw new NotAvailableCommandException();
        }
    }
}
