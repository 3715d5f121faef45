package aries.control.handler;

import aries.base.IRequestDispatcher;
import aries.base.IRequestHandler;
import aries.base.RuntimeRequestDispatcher;
import aries.control.config.PendingOptions;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;
import aries.net.packet.ResponsePacket;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes the data server's commands by level1 key: first to the control module's handlers,
 * then to the runtime module's dispatcher once the runtime module runs; any other key is not
 * available.
 */
public class CommandDispatcherRegistry {
  private static final CommandDispatcherRegistry instance = new CommandDispatcherRegistry();

  private final Map handlers = new HashMap();

  private CommandDispatcherRegistry() {
    register(new ConfigRequestHandler());
    register(new MethodStackRequestHandler());
    register(new TextHashResetRequestHandler());
    register(new IRequestHandler() {
      // 105 AgentPendingConfig: replay the pending options inside the agent
      public short getKey() {
        return 105;
      }

      public byte[] process(CommandRequest request) throws NotAvailableCommandException {
        if (request.level2Key != 0x0A) throw new NotAvailableCommandException();
        PendingOptions.sendPendingCommands();
        return ResponsePacket.OK;
      }
    });
  }

  private void register(IRequestHandler handler) {
    handlers.put(Short.valueOf(handler.getKey()), handler);
  }

  public static CommandDispatcherRegistry getInstance() {
    return instance;
  }

  public byte[] process(CommandRequest request) throws NotAvailableCommandException {
    IRequestHandler handler = (IRequestHandler) handlers.get(Short.valueOf(request.level1Key));
    if (handler != null) {
      return handler.process(request);
    }
    IRequestDispatcher runtime = RuntimeRequestDispatcher.get();
    if (runtime != null) {
      return runtime.process(request);
    }
    throw new NotAvailableCommandException();
  }
}
