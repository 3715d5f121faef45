package aries.control.handler;

import aries.base.IRequestHandler;
import aries.base.ModuleManager;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;
import aries.net.packet.ResponsePacket;

/**
 * 721 AgentTextControl: 0x01 clears the runtime's text cache, so that every text is sent to the
 * data server again.
 */
public class TextHashResetRequestHandler implements IRequestHandler {

  public short getKey() {
    return 721;
  }

  public byte[] process(CommandRequest request) throws NotAvailableCommandException {
    if (request.level2Key != 0x01) throw new NotAvailableCommandException();
    resetTextHash();
    return ResponsePacket.OK;
  }

  public static void resetTextHash() {
    ModuleManager.reset("RESET_TEXT_HASH");
  }
}
