/*
 * Dispatches command key 632 on the second key to ThreadMon and serializes each result with
 * toBytes; unknown second keys raise NotAvailableCommandException.
 */
package aries.runtime.command;

import aries.base.IRequestHandler;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;
import aries.self.ThreadMon;

/**
 * 632 AgentThread: thread list (0x0A), one thread's detail (0x14, body {threadId}) and the
 * list with stack traces (0x1E).
 */
public class SecondCommandHandler implements IRequestHandler {

    public short getKey() {
        return 632;
    }

    public byte[] process(CommandRequest request) throws NotAvailableCommandException {
        switch (request.level2Key) {
            case 0x0A:
                return ThreadMon.getThreadList().toBytes();
            case 0x14:
                // The thread id is read as a long from the map that is the first value of the
                // body.
                return ThreadMon.getThreadDetail(((TMAP) TypeUtil.next(request.body, 0)).longValue("threadId")).toBytes();
            case 0x1E:
                return ThreadMon.getThreadDetailList().toBytes();
            default:
                throw new NotAvailableCommandException();
        }
    }
}
