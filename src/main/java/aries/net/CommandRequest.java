package aries.net;

/**
 * A command sent over the data server connection: level1 selects the handler, level2 the
 * operation, and body carries the handler's arguments (usually a TYPE-encoded TMAP).
 */
public class CommandRequest {
    public final short level1Key;
    public final byte level2Key;
    public final byte[] body;

    public CommandRequest(short level1Key, byte level2Key, byte[] body) {
        this.level1Key = level1Key;
        this.level2Key = level2Key;
        this.body = body;
    }

    public String toString() {
        return "CommandRequest(" + level1Key + "," + level2Key + ", body=" + (body == null ? "null" : body.length + " bytes") + ")";
    }
}
