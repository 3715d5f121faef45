/*
 * Answers command key 150 only for second key 0x14, with the serialized environment snapshot. Any
 * other second key raises NotAvailableCommandException.
 */
package aries.runtime.command;

import aries.base.IRequestHandler;
import aries.control.trace.snapshot.EnvironmentSnapshot;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;

/**
 * 150 AgentCheck: the agent's environment (0x14: system properties, environment variables,
 * working directory).
 */
public class FifthCommandHandler implements IRequestHandler {

    public short getKey() {
        return 150;
    }

    public byte[] process(CommandRequest request) throws NotAvailableCommandException {
        if (request.level2Key != 0x14) throw new NotAvailableCommandException();
        return new EnvironmentSnapshot().snapshot();
    }
}
