package aries.runtime.command;

import aries.base.IRequestHandler;
import aries.control.config.PendingOptions;
import aries.control.handler.TimeRangeRequest;
import aries.lang.BOOL;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;

/**
 * 170 AgentInfo: files modified in a time range (0x1C, body {stime, etime, directoryName,
 * countLimit}) and whether advanced options are pending (0x1E).
 */
public class SixthCommandHandler implements IRequestHandler {

    public short getKey() {
        return 170;
    }

    public byte[] process(CommandRequest request) throws NotAvailableCommandException {
        switch (request.level2Key) {
            case 0x1C: return TimeRangeRequest.parseTimeRange(request).toBytes();
            case 0x1E: return new BOOL(PendingOptions.hasPendingOptions()).toBytes();
            default: throw new NotAvailableCommandException();
        }
    }
}
