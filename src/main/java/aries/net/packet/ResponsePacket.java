package aries.net.packet;

import aries.lang.BOOL;

/**
 * Fixed replies of handlers that only report success or failure; TYPE-encoded, so every reply
 * decodes with TypeUtil.next.
 */
public class ResponsePacket {
    public static final byte[] OK = new BOOL(true).toBytes();
    public static final byte[] FAIL = new BOOL(false).toBytes();
}
